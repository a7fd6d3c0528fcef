package common;

/** The top-up country list answer: the session token (tag 770) and the countries. */
public class CountryListData {
    public Object token;
    public Object countries;
}
