package velverix.util.context.location;

/**
 * Where the device is, in the words the rules and the stored location records use.
 */
public class LocationContext {

    public enum LocationType {
        HOME("home"), OFFICE("office"), OTHER("other"), TRANSPORT("transit");

        private final String word;

        LocationType(String word) {
            this.word = word;
        }

        @Override
        public String toString() {
            return word;
        }
    }
}
