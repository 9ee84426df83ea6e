package vastresult;

import vastparser.VastModel;

/**
 * Outcome of a VAST parse: the models (one per &lt;Ad&gt;, never fewer than two slots, empty slots
 * are null) or an error.
 */
public class VastParseResult {
    private final VastModel[] vastModels;
    private final Error error;

    public VastParseResult(VastModel[] vastModels, Error error) {
        this.vastModels = vastModels;
        this.error = error;
    }

    /**
     * An error counts only when one was passed in; the model array is not checked.
     */
    public boolean hasError() {
        return error != null;
    }

    public Error getError() {
        return error;
    }

    /**
     * Returns the held array itself, so changes made by a caller show in this result.
     */
    public VastModel[] getVastModels() {
        return vastModels;
    }

    public static class Error {
        private final String type;
        private final String message;

        public Error(String type, String message) {
            this.type = type;
            this.message = message;
        }

        public String getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }
    }
}
