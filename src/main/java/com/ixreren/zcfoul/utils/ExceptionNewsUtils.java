/*
 * Picks one of two short toast messages from the exception's type: a hint to check the network, or
 * a no-data notice.
 */
package com.ixreren.zcfoul.utils;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class ExceptionNewsUtils {
    public static void ToastReason(Context context, Exception e) {
      // Both socket types extend IOException, so every IOException takes the network branch.
      if(e instanceof SocketException||e instanceof SocketTimeoutException||e instanceof IOException )
          Toast.makeText(context,"请检查网络!",Toast.LENGTH_SHORT).show();
      else
          Toast.makeText(context,"暂无数据",Toast.LENGTH_SHORT).show();
    }
}
