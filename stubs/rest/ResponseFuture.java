// Stand-in for Retrofit's CompletableFuture call adapter future (library internal under an invented name).
package rest;

import java.util.concurrent.CompletableFuture;

public class ResponseFuture extends CompletableFuture<Object> {
}
