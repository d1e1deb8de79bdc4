// Stand-in for OkHttp's ResponseBody as Retrofit hands it over (library internal under an invented name).
package http;

public class ResponseContent {
    private final String text;

    public ResponseContent(String text) {
        this.text = text;
    }

    public String text() {
        return text;
    }
}
