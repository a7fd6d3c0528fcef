package com.elvalio.itelmobiledialer.util;

/**
 * The money-transfer bank list answer: the currency, the transaction (service) types and, per
 * type, its account types.
 */
public class BankListInfo {
    public Object currency;
    public Object serviceTypes;
    public Object accountTypesByService;
}
