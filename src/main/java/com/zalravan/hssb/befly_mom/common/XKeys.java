/*
 * Holds the string and int constants shared across the app: preference and table keys, response
 * codes and texts, URL and string tokens, storage paths, page paths and script callback names.
 * Interface fields are implicitly public static final. XActivity implements this interface, so its
 * subclasses use the names without a prefix.
 */
package com.zalravan.hssb.befly_mom.common;

import android.os.Environment;

public interface XKeys {

    /*************************************************
     * SharedPreferences key for the version code
     *************************************************/
    public final String VERSIONCODE	                            = "version";

    /*************************************************
     * SharedPreferences keys for the web DB
     *************************************************/
    public final String SHAREDWEBDB	                            = "WEBDB";
    public final String SHAREDVERSION	                        = "VER";

    /*************************************************
     * Web DB code
     *************************************************/
    public final String DBCODE	                                = "webdbcode";
    public final int FirstDBCODE	                            = 2;

    /*************************************************
     * Device and file info keys
     *************************************************/
    public final String KEY_UDID	                            = "udid";
    /**
     * KEY_UDID through KEY_BUILDDT name the XVariables entries that XAppInfo fills. If a value
     * here changes, code that still reads the old name gets an empty string from XVariables.get.
     */
    public final String KEY_ZONE	                            = "zone";
    public final String KEY_GCMID	                            = "gcmid";
    public final String KEY_OS_VERSION	                        = "osver";
    public final String KEY_MODEL	                            = "model";
    public final String KEY_APP_VERSION 		                = "appver";
    public final String KEY_BUILDDT 		                    = "builddt";

    public final String KEY_FILENAME 		                    = "fileName";
    public final String KEY_SAVEFILENAME 	                    = "saveFileName";
    public final String KEY_FILEPATH 		                    = "filePath";
    public final String KEY_DOWNLOADURL 	                    = "downloadUrl";
    public final String KEY_PDFTCODE 		                    = "tCode";
    public final String KEY_PDFRV 		                        = "rv";
    public final String KEY_PDFREPORTTP 	                    = "report_tp";
    /**
     * This holds the same string as KEY_DOWNLOADURL, so in a map both keys address one entry, and
     * a write under either one overwrites the other.
     */
    public final String KEY_PDFDOWNLOADURL 	                    = "downloadUrl";
    public final String KEY_FILE_SIZE		                    = "FILE_SIZE";

    public final String KEY_RES_CD		                        = "rescd";
    public final String KEY_RES_MSG		                        = "resmsg";

    // 상태코드
    public final String KEY_DATA_CODE_0000 		            = "0000";
    /**
     * Status codes are four-character strings, so compare them with equals; "0000" and "0" are
     * different values.
     */
    public final String KEY_DATA_CODE_9999 		            = "9999";

    // 기타 메시지
    public final String KEY_RESMSG_CODE_0000		            = "정상";
    public final String KEY_RESMSG_CODE_DELETE_9999		        = "파일 삭제에 실패하였습니다.";
    public final String KEY_RESMSG_CODE_DOWN_9999		        = "다운로드가 중지되었습니다.";

    /*************************************************
     * String tokens
     *************************************************/
    public final String KEY_JAVASCRIPT		                    = "javascript:";
    public final String KEY_OUTLINK		                        = "outlink:";
    public final String KEY_COMMA		                        = ",";
    public final String KEY_SLASH		                        = "/";
    public final String KEY_UNDERBAR	                        = "_";
    public final String KEY_APOSTROPHE	                        = "'";
    /**
     * Holds a backslash and a caret, a regular expression for a literal ^, so
     * "a^b".split(KEY_GUBUN) gives ["a", "b"]. A bare "^" would act as an anchor and leave "a^b"
     * unsplit.
     */
    public final String KEY_GUBUN		                        = "\\^";
    public final String KEY_MOVIE_EXT 	                        = ".mp4";
    public final String KEY_N 		                            = ":n";
    public final String KEY_T 		                            = ":t";
    public final String KEY_U 		                            = ":u";
    public final String KEY_DOCUMENT_FOLDER                     = "document/";
    public final String KEY_FILE		                        = "file://";
    public final String KEY_HTTP		                        = "http://";
    public final String KEY_SCRIPT_FHISTORYBACK					= "fHistoryBack()";
    public final String KEY_ERROR		                        = "ERROR";
    public final String KEY_SEMICOLON                           = ";";
    public final String KEY_TEXT_ENCODING_UTF8                  = "utf-8";
    /**
     * Java charset lookup ignores case, so these lowercase names work with String.getBytes and new
     * String.
     */
    public final String KEY_TEXT_ENCODING_EUCKR                 = "euc-kr";

    /*************************************************
     * Paths
     *************************************************/
    public final String KEY_ROOT_PATH	                        = "/data/data/";
    public final String KEY_ROOT_FOLDER	                        = "/befly_mom/";
    /**
     * This is not a compile-time constant. It is computed when XKeys is first initialized, by
     * calling Environment.getExternalStorageDirectory, and then stays fixed for the life of the
     * process. The value is that directory's absolute path followed by "/befly_mom/".
     */
    public final String KEY_EXTERNAL_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + KEY_ROOT_FOLDER;

    public final String KEY_DB_FOLDER	                        = "/file__0/";
    public final String KEY_DB_FILE		                        = "0000000000000001.db";
    public final String KEY_APP_DOWNLOAD 	                    = "app_download";

    /*************************************************
     * Page URLs
     *************************************************/
    public final String KEY_PAGE_INDEX 		                    = "intro.html";
    public final String KEY_PAGE_HOME			                = "main/beflyt_main.html";
    public final String KEY_PAGE_CURRICULUM		                = "curriculum_zoom.html";
    public final String KEY_PAGE_BEFLYT_STUDY_RESULT	        = "sub_study/beflyt_study_result.html";
    public final String KEY_PAGE_BEFLYT_GUIDE	                = "sub_guide/beflyt_guide.html";
    public final String KEY_PAGE_SUB_CAL                        = "sub_cal/sub_cal.html";
    public final String KEY_PAGE_MEMO 	                        = "sub_mem/mem_memo";
    public final String KEY_PAGE_MEM_ADMIN 	                    = "sub_mem/sub_mem.html";
    public final String KEY_PAGE_SYNC                        	= "sync.html";
    public final String KEY_PAGE_LOGIN                        	= "beflyt_login.html";
    public final String KEY_PAGE_LOGOUT                        	= "beflyt_logout.html";

    /*************************************************
     * JavaScript interface name and script callback
     * keys
     *************************************************/
    public final String KEY_SCRIPT_INTERFACE_NAME               = "getAndroid";
    public final String KEY_SCRIPT_APP_GETFORM 	                = "app_getForm";
    public final String KEY_SCRIPT_DOWNLOADRESULT               = "app_downloadResult";
    public final String KEY_SCRIPT_DELETEFILERESULT             = "app_deleteFileResult";
    public final String KEY_SCRIPT_DEVICEINFORESULT             = "app_deviceInfoResult";
    public final String KEY_SCRIPT_MEDIAFINISH                  = "mediaFinish";
    public final String KEY_SCRIPT_SETMEMBERRESULT              = "app_setMemberResult";
}
