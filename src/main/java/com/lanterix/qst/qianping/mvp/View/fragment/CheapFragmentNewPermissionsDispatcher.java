/*
 * Runs the camera action on a CheapFragmentNew once the CAMERA permission is held, and asks for
 * the permission first when it is missing. needCameraWithPermissionCheck either calls needCamera
 * directly or requests the permission with code 0. The fragment must forward its permission
 * results to onRequestPermissionsResult, which calls needCamera only when verifyPermissions
 * accepts the grant results.
 */
package com.lanterix.qst.qianping.mvp.View.fragment;

import permissions.dispatcher.PermissionUtils;

final class CheapFragmentNewPermissionsDispatcher {
  private static final int REQUEST_NEEDCAMERA = 0;

  private static final String[] PERMISSION_NEEDCAMERA = new String[] {"android.permission.CAMERA"};

  private CheapFragmentNewPermissionsDispatcher() {
  }

  static void needCameraWithPermissionCheck(CheapFragmentNew target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_NEEDCAMERA)) {
      target.needCamera();
    } else {
      target.requestPermissions(PERMISSION_NEEDCAMERA, REQUEST_NEEDCAMERA);
    }
  }

  static void onRequestPermissionsResult(CheapFragmentNew target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDCAMERA:
      if (PermissionUtils.verifyPermissions(grantResults)) {
          target.needCamera();
      } 
        break;
      default:
        break;
    }
  }
}
