/*
 * Holds app-wide string keys and three twelve-entry month tables. The tables are indexed by
 * zero-based month, with January at 0, and entries at the same index describe the same month.
 */
package com.synezo.calllogmanager;

public class AppConstants {

    public static String loginStatusKey = "Login_status";
    /**
     * Same text as the name of the CALL_LOG table that TrafficDatabaseHelper creates.
     */
    public static String callLogKey = "CALL_LOG";
    public static String patternKey = "Pattern";
    public static String mobileNoKey = "Mobile_No";
    public static String ratingStatusKey = "Rating_status";
    public static String[] monthRangeLabels= {
            "1 Jan - 31 Jan ",
            "1 Feb - 28 Feb ",
            "1 Mar - 31 Mar ",
            "1 Apr - 30 Apr ",
            "1 May - 31 May ",
            "1 Jun - 30 Jun ",
            "1 Jul - 31 Jul ",
            "1 Aug - 31 Aug ",
            "1 Sep - 30 Sep ",
            "1 Oct - 31 Oct ",
            "1 Nov - 30 Nov",
            "1 Dec - 31 Dec "
    };

    public static String[] monthStartDates= {
            "01/01/",
            "01/02/",
            "01/03/",
            "01/04/",
            "01/05/",
            "01/06/",
            "01/07/",
            "01/08/",
            "01/09/",
            "01/10/",
            "01/11/",
            "01/12/"
    };


    /**
     * Each entry is the last day and month of a month followed by a slash, with no year; February
     * is always given as 28.
     */
    public static String[] monthEndDates= {
            "31/01/",
            "28/02/",
            "31/03/",
            "30/04/",
            "31/05/",
            "30/06/",
            "31/07/",
            "31/08/",
            "30/09/",
            "31/10/",
            "30/11/",
            "31/12/"
    };
}
