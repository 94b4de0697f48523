/* Stand-in for the Neshan (Carto) SDK's AnimationType: the marker animation curves the app names. */
package com.carto.styles;

public enum AnimationType {
    ANIMATION_TYPE_SMOOTHSTEP,
    ANIMATION_TYPE_SPRING
}
