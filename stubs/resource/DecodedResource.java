/* Stand-in for Glide 3's decoded bitmap Resource (library internal, not rebuilt here). */
package resource;

public interface DecodedResource extends Resource {
}
