/* Stand-in for the Neshan map SDK's Polyline: StartSafar only declares a field of this type. */
package org.neshan.mapsdk.model;

public class Polyline {
}
