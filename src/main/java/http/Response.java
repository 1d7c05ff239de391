package http;

/** A finished response whose body has been read in full. */
public final class Response {
    public final Body body;

    public Response(String text) {
        this.body = new Body(text);
    }

    public static final class Body {
        private final String text;

        Body(String text) {
            this.text = text;
        }

        public String text() {
            return text;
        }
    }
}
