package com.jirbo.adcolony;

import android.app.Activity;
import android.content.Intent;

public final class AdColonyVideoAd
   {
   // -------------------------------------------------------------------
   // Constructor

   // Tries to find a valid zone for playing a video from the current zone set

   public AdColonyVideoAd()
      {
      zone_info = AdColony.adManager().findVideoZoneInfo();
      if (zone_info != null)
         zone_id = zone_info.zone();
      }

   // Specify the ID of the zone you want to play videos from

   public AdColonyVideoAd(String zone)
      {
      zone_id = zone;
      }

   // Is a video available to play?

   public boolean isReady()
      {
      return AdColony.adManager().isVideoAvailable();
      }

   // -------------------------------------------------------------------
   // Non-V4VC video methods

   // Plays a video, optionally using a handler to be notified when the
   // video ends (regardless of if the user watched the whole thing)

   public boolean show(AdColonyVideoListener handler)
      {
      return show(handler, false);
      }

   // -------------------------------------------------------------------
   // V4VC video methods

   // Offers a video for V4VC through a dialog, optionally using a handler
   // to be notified when the video ends.  receive_currency sets whether a
   // popup follows once the currency is awarded.

   public void offerV4VC(AdColonyVideoListener handler, boolean receive_currency)
      {
      if (getV4VCAvailable())
         {
         vc_name = zone_info.vcRewardName();
         vc_amount = zone_info.vcRewardAmount();
         listener = handler;
         AdColony.vc_post_popup = receive_currency;
         new AdColonyDialog(vc_amount + " " + vc_name + ".", AdColonyDialog.pre_popup, this);
         }
      else if (isReady())
         {
         // video ads are available, but the user has maxed out their V4VC this interval!
         new AdColonyDialog("", AdColonyDialog.maxed_out, this);
         }
      }

   // Play a video offered for V4VC.  Callback on finish.

   public boolean showV4VC(AdColonyVideoListener handler)
      {
      return showV4VC(handler, false);
      }

   public boolean showV4VC(AdColonyVideoListener handler, boolean receive_currency)
      {
      AdColony.vc_post_popup = receive_currency;
      if (!getV4VCAvailable())
         {
         listener = handler;
         onFinished(false); // V4VC not available, so clean up
         return false;
         }
      else
         {
         vc_name = zone_info.vcRewardName();
         vc_amount = zone_info.vcRewardAmount();
         return show(handler, true);
         }
      }

   // -------------------------------------------------------------------
   // V4VC methods

   public boolean getV4VCAvailable()
      {
      if (refreshZoneInfo())
         return zone_info.V4VCAvailable();
      else
         return false;
      }

   public int getV4VCAmount()
      {
      if (refreshZoneInfo())
         return zone_info.vcRewardAmount();
      else
         return 0;
      }

   public String getV4VCName()
      {
      if (refreshZoneInfo())
         return zone_info.vcRewardName();
      else
         return "undefined";
      }

   public int getV4VCPlays()
      {
      if (refreshZoneInfo())
         return zone_info.getCurVCPlays();
      else
         return 0;
      }

   public int getV4VCPlayCap()
      {
      if (refreshZoneInfo())
         return zone_info.vcPlaycap();
      else
         return 0;
      }

   // -------------------------------------------------------------------
   // Internal stuff

   volatile static boolean video_playing;

   static String vc_name;
   static int vc_amount;

   String zone_id;
   AdManager.VideoZoneInfo zone_info;
   AdManager.VideoInfo video_info;

   boolean for_vc;
   AdColonyVideoListener listener;

   String tracking_timestamp;
   String tracking_rand;

   boolean show(AdColonyVideoListener handler, boolean now_for_vc)
      {
      listener = handler;
      for_vc = now_for_vc;
      if (zone_id == null)
         zone_info = AdColony.adManager().findVideoZoneInfo();
      else
         zone_info = AdColony.adManager().findVideoZoneInfo(zone_id);

      if (AdColony.ads_disabled || zone_info == null || video_playing)
         {
         onFinished(false);
         return false;
         }

      video_info = zone_info.chooseVideo();
      if (video_info == null || !video_info.isReady() || !zone_info.updateCurInterval())
         {
         onFinished(false);
         return false;
         }

      tracking_timestamp = "" + (System.currentTimeMillis() / 1000);
      tracking_rand = "" + (int)(Math.random() * 32768);

      ReportingManager.logVideoRequest(this);
      zone_info.setCurPlays(zone_info.getCurPlays() + 1);

      video_playing = true;

      ReportingManager.logVideoStart(this);

         {
         Activity activity = AdColony.activity();
         AdColonyVideo.video_ad = this;
         AdColonyVideo.video_finished = false;
         AdColonyVideo.video_seek_to_ms = 0;
         AdColonyVideo.video_width = 0;
         AdColonyVideo.video_height = 0;
         AdColonyVideo.is_replay = false;
         activity.startActivity(new Intent(activity, AdColonyOverlay.class));
         }

      return true;
      }

   boolean refreshZoneInfo()
      {
      if (zone_id == null)
         return false;
      zone_info = AdColony.adManager().findVideoZoneInfo(zone_id);
      return zone_info != null;
      }

   void onFinished(boolean successful)
      {
      video_playing = false;
      if (successful && for_vc)
         {
         zone_info.awardVirtualCurrency();
         if (AdColony.vc_post_popup)
            {
            AdColony.on_vc_success_handler.obtainMessage(0, this).sendToTarget();
            AdColony.adManager().startRefresh();
            return;
            }
         }

      AdColony.adManager().startRefresh();
      if (listener != null)
         listener.onAdColonyVideoFinished();
      }

   void track(String event)
      {
      JSON.JSObject urls = video_info.properties.get(event);
      if (urls == null)
         return;
      for (int i = 0; i < urls.count(); i++)
         {
         String url = urls.get(i).toString();
         url = replace(url, "[ADCOLONY_TIMESTAMP]", tracking_timestamp);
         url = replace(url, "[ADCOLONY_RAND]", tracking_rand);
         ReportingManager.submitTrackingURL(url);
         }
      }

   String replace(String text, String find, String replace)
      {
      int i = text.indexOf(find);
      while (i >= 0)
         {
         text = text.substring(0, i) + replace + text.substring(i + find.length());
         i = text.indexOf(find);
         }
      return text;
      }
   }
