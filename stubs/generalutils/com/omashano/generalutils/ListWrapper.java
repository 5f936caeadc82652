// Stand-in for the com.omashano.generalutils library, which no registry serves. Written from the
// app's calls: only the members the app uses.
package com.omashano.generalutils;

import java.util.List;

/**
 * A list response as Gson reads it: the items are under "data".
 */
public class ListWrapper<T> {

    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
