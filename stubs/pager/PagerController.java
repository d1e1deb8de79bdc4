// Stand-in for ViewPager2's accessibility provider (AndroidX internal under an invented name): the pager it serves.
package pager;

public class PagerController {
    public final Object pager;

    public PagerController(Object pager) {
        this.pager = pager;
    }
}
