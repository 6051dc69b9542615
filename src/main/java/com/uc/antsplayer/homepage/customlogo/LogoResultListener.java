/*
 * One-method callback that receives a single boolean named added.
 */
package com.uc.antsplayer.homepage.customlogo;

public interface LogoResultListener {
    void onResult(boolean added);
}
