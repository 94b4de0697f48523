/* Stand-in for the Neshan (Carto) SDK's AnimationStyle: how a marker fades and grows in and out. */
package com.carto.styles;

public class AnimationStyle {
    final AnimationType fadeType;
    final AnimationType sizeType;
    final float phaseInDuration;
    final float phaseOutDuration;

    AnimationStyle(AnimationType fadeType, AnimationType sizeType, float phaseInDuration, float phaseOutDuration) {
        this.fadeType = fadeType;
        this.sizeType = sizeType;
        this.phaseInDuration = phaseInDuration;
        this.phaseOutDuration = phaseOutDuration;
    }
}
