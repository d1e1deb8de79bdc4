// Stand-in for Firebase's Provider (Firebase internal under an invented name).
package inject;

public interface ValueProvider {
    Object get();
}
