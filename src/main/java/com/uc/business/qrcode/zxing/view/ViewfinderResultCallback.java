/*
 * Forwards each candidate point that the ZXing decoder reports through ResultPointCallback to the
 * viewfinder view, which stores it in its point set.
 */
package com.uc.business.qrcode.zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderResultCallback implements ResultPointCallback {

  private final ViewfinderView viewfinderView;

  public ViewfinderResultCallback(ViewfinderView viewfinderView) {
    this.viewfinderView = viewfinderView;
  }

  @Override
  public void foundPossibleResultPoint(ResultPoint point) {
    viewfinderView.addPossibleResultPoint(point);
  }

}
