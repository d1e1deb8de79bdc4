/* Stand-in for Glide 3's Resource (library internal, not rebuilt here). */
package resource;

public interface Resource {
}
