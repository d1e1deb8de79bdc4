// Stand-in for Retrofit's Call (library internal under an invented name): enqueue hands the outcome to the callback.
package rest;

public interface ApiCall {
    void enqueue(AdultCheckCancelAction callback);
}
