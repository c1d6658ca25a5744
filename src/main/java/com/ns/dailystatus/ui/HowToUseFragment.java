/*
 * Shows a how-to-use guide chosen by the host's selected drawer item. onAttach reads that item id
 * from the host, which must be a MainActivity, and onCreateView later uses it to pick one of three
 * guide layouts. Instances are made through the static FACTORY.
 */
package com.ns.dailystatus.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ns.whasappstatus.activity.MainActivity;
import com.whazappstatus.mage.R;

import java.util.HashMap;

public final class HowToUseFragment extends Fragment {
   private HashMap viewCache;
   private int navId;
   public static final HowToUseFragmentFactory FACTORY;

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // The cast throws ClassCastException if the host is not a MainActivity. Attach runs before
      // onCreateView, so the id is set by the time a layout is chosen.
      this.navId = ((MainActivity)context).getSelectedDrawerItem();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   // Picks the guide layout that matches the selected navigation item
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Checks Instagram post, then TikTok, then Instagram story; any other id returns null, so
      // the fragment shows no view.
      return this.navId == R.id.nav_insta_post
              ? inflater.inflate(R.layout.fragment_insta_post_how_to_use, container, false)
              : (this.navId == R.id.nav_tiktok_video_dowload
              ? inflater.inflate(R.layout.fragment_tiktok_post_how_to_use, container, false)
              : (this.navId == R.id.nav_insta_story
              ? inflater.inflate(R.layout.fragment_insta_story_how_to_use, container, false)
              : null));
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
   }

   public void clearViewCache() {
      if (this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   static {
      FACTORY = new HowToUseFragmentFactory();
   }

   /**
    * newInstance passes no arguments, because the fragment takes all of its state from the host in
    * onAttach.
    */
   public static final class HowToUseFragmentFactory {
      private HowToUseFragmentFactory() {
      }

      public final HowToUseFragment newInstance() {
         return new HowToUseFragment();
      }
   }
}
