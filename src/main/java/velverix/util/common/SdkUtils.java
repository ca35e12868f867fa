package velverix.util.common;

/**
 * The SDK's shared constants.
 */
public class SdkUtils {

    /** Which push services to register with. */
    public enum PushType {
        None, GCM, FCM, All
    }

    public static class StorageConstants {

        /** The context categories that voting and the rule manager pass around by name. */
        public enum VotingCategory {
            LOCATION, TIME, INTEREST, EVENTS, VARIABLES
        }
    }

    public static class CampaignTypes {

        /**
         * Campaign events and responses. The value is the event name that is tracked; the code is
         * the "qid" a response is reported under (1000 a rating, 1001 a survey, 2001-2003 the
         * notification buttons).
         */
        public enum CampaignType {
            CmpTypeReceived(1, "Campaign_Received"), CmpTypeViewed(2, "Campaign_Viewed"),
            CmpTypeDeleted(3, "Campaign_Deleted"), CmpTypeClicked(4, "Campaign_Clicked"),
            CmpTypeRating(1000, "Campaign_Rating"), CmpTypeSurvey(1001, "Campaign_Survey"),
            CmpPushTypeBtn1(2001, "Campaign_Button1"), CmpPushTypeBtn2(2002, "Campaign_Button2"),
            CmpPushTypeBtn3(2003, "Campaign_Button3");

            private final int code;
            private final String value;

            CampaignType(int code, String value) {
                this.code = code;
                this.value = value;
            }

            public int getCode() {
                return code;
            }

            public String getValue() {
                return value;
            }
        }
    }

    public static class RequestConstants {

        /** Request method of a cached API call. */
        public enum UrlType {
            GET_UrlType(1);

            private final int value;

            UrlType(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }
    }

    public static class ApiConstants {

        /** Endpoint of a cached API call. */
        public enum ApiType {
            FRST_INITIALIZE_API(1), CMP_REPORTAPI(2);

            private final int value;

            ApiType(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }
    }
}
