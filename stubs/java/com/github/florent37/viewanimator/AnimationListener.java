/*
 * Stand-in for florent37's ViewAnimator AnimationListener (com.github.florent37:viewanimator),
 * which the registry does not serve: Stop is told when a ViewAnimator's animations have ended.
 */
package com.github.florent37.viewanimator;

public interface AnimationListener {

    interface Stop {
        void onStop();
    }
}
