// Stand-in for the uni-app runtime's AbsComponentData: what the page says of a component (attributes, styles).
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData<T> {
}
