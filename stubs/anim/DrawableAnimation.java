// Stand-in name for Glide 3's GlideAnimation (library internal under an invented name): animates a resource into its
// view adapter.
package anim;

import com.bumptech.glide.request.animation.GlideAnimation;

public interface DrawableAnimation extends GlideAnimation<Object> {
}
