/* Stand-in for the Neshan (Carto) SDK's AnimationStyleBuilder. */
package com.carto.styles;

public class AnimationStyleBuilder {
    private AnimationType fadeType;
    private AnimationType sizeType;
    private float phaseInDuration;
    private float phaseOutDuration;

    public void setFadeAnimationType(AnimationType type) {
        fadeType = type;
    }

    public void setSizeAnimationType(AnimationType type) {
        sizeType = type;
    }

    public void setPhaseInDuration(float duration) {
        phaseInDuration = duration;
    }

    public void setPhaseOutDuration(float duration) {
        phaseOutDuration = duration;
    }

    public AnimationStyle buildStyle() {
        return new AnimationStyle(fadeType, sizeType, phaseInDuration, phaseOutDuration);
    }
}
