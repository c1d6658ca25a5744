/*
 * Shows a screen that sends the user to the app's Play Store listing. It applies the app theme,
 * logs a piracy event and renders an HTML string resource into a text view, and tapping that text
 * opens the store listing.
 */
package com.ns.whasappstatus.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ns.analytics.events.EventLogger;
import com.ns.whasappstatus.utils.CommonUtils;
import com.whazappstatus.mage.R;

public class PiracyActivity extends AppCompatActivity {
   private TextView downloadText;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      CommonUtils.Companion utils = CommonUtils.companion;
      // The theme is applied before super.onCreate so that the layout inflated afterwards picks it
      // up.
      this.setTheme(utils.getAppTheme(this));
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_piracy);
      EventLogger.instance.logAppPiracy(this);
      this.downloadText = (TextView)this.findViewById(R.id.tvDownloadFromPlayStore);
      // From API 24, fromHtml takes a flags argument; 0 selects legacy mode. Older versions use
      // the one-argument form.
      if (Build.VERSION.SDK_INT >= 24) {
         TextView htmlText = this.downloadText;
         htmlText.setText(Html.fromHtml(this.getString(R.string.download_app_from_play_store), 0));
      } else {
         TextView legacyText = this.downloadText;
         legacyText.setText(Html.fromHtml(this.getString(R.string.download_app_from_play_store)));
      }

      TextView clickableText = this.downloadText;
      // The whole text view acts as the link, so a tap anywhere on it opens the listing.
      clickableText.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            CommonUtils.companion.openAppOnPlayStore(PiracyActivity.this);
         }
      });
   }
}
