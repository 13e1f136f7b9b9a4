/*
 * Adds no members to the AndroidX Fragment it extends.
 */
package com.welretra.radella.base;

public class BaseFragment extends androidx.fragment.app.Fragment {
}
