/*
 * Mutable holder of card type, ID number, name, birth date, sex and address, all strings
 * defaulting to empty.
 */
package com.garraro.reader.struct;

public class UserCard {

    public UserCard() {

    }

    public String CARD_TYPE = "";
    public String CARDID_NUMBER = "";
    public String CARD_NAME = "";
    public String CARD_DOB = "";
    public String CARD_SEX = "";
    public String CARD_ADDRESS = "";


}
