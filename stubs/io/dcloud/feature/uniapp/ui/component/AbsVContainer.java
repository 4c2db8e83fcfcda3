// Stand-in for the uni-app runtime's AbsVContainer: the parent component that a component is placed in.
package io.dcloud.feature.uniapp.ui.component;

public class AbsVContainer<T> {
}
