package com.elvalio.itelmobiledialer.util;

/** Holder handed to background tasks (written by the recharge screens' owner); here only the type. */
public class RechargeUtil {
}
