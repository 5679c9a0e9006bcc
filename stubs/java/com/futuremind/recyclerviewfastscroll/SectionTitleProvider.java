// Stand-in for com.futuremind.recyclerviewfastscroll.SectionTitleProvider (RecyclerView fast
// scroll library, not served by Maven Central): the bubble title of a list position.
package com.futuremind.recyclerviewfastscroll;

public interface SectionTitleProvider {

    String getSectionTitle(int position);
}
