package com.ralsadex.base.utils;

public class ErrorCode {
    /**
     * Codes fall into separate ranges: 1 to 20 general, 45 to 48 security question, 10000 to 10012
     * sale and ecard. Keep new codes unique across all ranges.
     */
    public static final int EC_UNKNOWN = 1;                                             //unknown error
    public static final int EC_NICKNAME_FORMAT_ERROR = 2;                               //nick name format error
    public static final int EC_PASSWORD_FORMAT_ERROR = 3;                               //password format error
    public static final int EC_UUID_IS_NULL = 4;                                        //get udid return null
    public static final int EC_MAIL_FORMAT_ERROR = 5;                                   //mail format error
    public static final int EC_PHONE_FORMAT_ERROR = 6;                                 //phone format error
    public static final int EC_USERNAME_FORMAT_ERROR = 7;
    public static final int EC_TWO_PWD_NOT_MATCH = 8;                                           //passwords not match
    public static final int EC_SERVER_IS_ERROR = 9;                                //server is error
    public static final int EC_REGISTER_FAIL = 10;                                      //register fail
    public static final int EC_VERSION_CHANNEL_IS_NULL = 11;                            //version or channel id error
    public static final int EC_USENAME_EXIST_OR_RESPONSE_SENDED = 12;                    //username has exist
    public static final int EC_ALREADY_VALIDATED = 13;                    //user is already validated
    public static final int EC_TOKEN_INVALID = 14;                    //token is invalid
    public static final int EC_IO_ERROR = 15;                    //file io error
    public static final int EC_USERNAME_NOT_EXIST= 16;                    //username not exist
    public static final int EC_CODE_INVALID = 17;                    //verify code is invalid
    public static final int EC_ID_GET_CODE_FAIL = 18;
    public static final int EC_INPUT_CODE_ERR = 19;
    public static final int EC_GET_IMAGE_CODE_FAIL = 20;

    //FOR SET QUESTION
    public static final int EC_QUESTION_ERROR = 45;
    public static final int EC_ANSWER_FORMAT_ERROR = 46;
    public static final int EC_TOKEN_NULL = 47;
    public static final int EC_SET_QUESTION_FAIL = 48;

    /**
     * 10000 and 10001 are success results even though they share the range with the sale errors.
     */
    public static final int SUCCESS_SALE_NODATA_NEED_UPDATE = 10000;    //不需要更新
    public static final int SUCCESS_SALE_DATA_NEED_UPDATE = 10001;  //需要更新
    public static final int ERROR_SALE_PARAM_EMPTY = 10002;   //param empty
    public static final int ERROR_SALE_FORMAT_VALID = 10003;   //param format error
    public static final int ERROR_SALE_TS_TIMEOUT = 10004;   //TS timeout
    public static final int ERROR_SALE_MD5_VALID = 10005;   //MD5 invalid
    public static final int ERROR_SALE_VISIT_MUCH = 10006;   //visit too much times in one day
    public static final int ERROR_SALE_SERVER_BUSY = 10007;   //server is busy
    public static final int ERROR_SALE_DATABASE_EXCEPTION = 10008;   //database error in server
    public static final int ERROR_SALE_LOGIC_UNKNOWN = 10009;   //unknown logic error
    //ECARD REGIST
    public static final int ERROR_ECARD_REGIST_SUCCESS = 10010;   //register success
    public static final int ERROR_ECARD_REGIST_ERROR = 10011;   //register error
    public static final int ERROR_ECARD_REGIST_REPEATLY = 10012;   //register repeatly
}
