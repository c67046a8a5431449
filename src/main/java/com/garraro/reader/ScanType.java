/*
 * Names the identifier string of each scan type as a public constant.
 */
package com.garraro.reader;

public class ScanType {
    public static final String ID_CHN_CHID = "id_chn_chid";
    public static final String ID_HKJ_JID = "hkjid";
    public static final String ID_HKJ_JID_ACCURACY = "hkjid2";
    public static final String ID_IDN_EKTP = "idn";
    public static final String ID_MYS_IKAD = "ikad";
    public static final String ID_MYS_MYKAD_ACCURACY = "myid2";
    public static final String ID_MYS_MYKAD_BACKSIDE = "myidbackside";
    public static final String ID_MYS_MYKAD_FAST = "myid1";
    public static final String ID_MYS_MYKAD_LANDMARK = "myidlandmark";
    public static final String ID_MYS_MYTENTERA = "mytentera";
    public static final String ID_PHL_SSS = "phlsss";
    public static final String ID_PHL_UMP = "phlump";
    public static final String ID_PSP_MRTD = "pspt";
    /**
     * ID_SGP_EP, ID_SGP_SP and ID_SGP_WP share the value "sgpwp", so a string equal to "sgpwp"
     * matches all three and they cannot be told apart by value.
     */
    public static final String ID_SGP_EP = "sgpwp";
    public static final String ID_SGP_SP = "sgpwp";
    public static final String ID_SGP_VP = "sgpvp";
    public static final String ID_SGP_NRIC = "sgpnric";
    public static final String ID_SGP_WP = "sgpwp";
    public static final String ID_SOK_KID = "sokid";
    public static final String ID_THA_NIDC = "thanidc";
    public static final String ID_UAE_RID = "uaeid";
    public static final String BARCODE = "barcode";
    public static final String SIGNATURE = "signature";

}
