/*
 * An empty support-library fragment that adds no views or behaviour of its own.
 */
package com.cymevex.coffee.fragment;

import android.support.v4.app.Fragment;

public class ChemexFragment extends Fragment {
}
