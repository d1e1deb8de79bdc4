// Stand-in for OkHttp's Response (OkHttp internal under an invented name).
package app.http;

public class HttpResponse {
}
