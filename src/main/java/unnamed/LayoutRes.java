package unnamed;

/**
 * The app's R.layout resources under the names its callers use (aliases of aapt's R).
 */
public abstract class LayoutRes {
    public static int activity_about_us = R.layout.activity_about_us;
    public static int activity_welcome = R.layout.activity_welcome;
    public static int activity_clip_duration = R.layout.activity_clip_duration;
    public static int activity_flip = R.layout.activity_flip;
    public static int activity_image_adjust = R.layout.activity_image_adjust;
    public static int activity_mosaic = R.layout.activity_mosaic;
    public static int activity_other_setting = R.layout.activity_other_setting;
    public static int activity_reverse = R.layout.activity_reverse;
    public static int activity_tasks = R.layout.activity_tasks;
    public static int activity_tts = R.layout.activity_tts;
    public static int activity_video_cover = R.layout.activity_video_cover;
    public static int activity_video_extract = R.layout.activity_video_extract;
    public static int activity_watermark_remove = R.layout.activity_watermark_remove;
    public static int activity_watermark_templates = R.layout.activity_watermark_templates;
    public static int activityMain = R.layout.activity_main;
    public static int activitySplit = R.layout.activity_split;
    public static int activityStt = R.layout.activity_stt;
    public static int C0 = R.layout.item_flow_ad;
    public static int CROP_VIEW = R.layout.crop_view;
    public static int e0 = R.layout.item_md5_file;
    public static int f0 = R.layout.activity_md5_change;
    public static int FADE = R.layout.fade;
    public static int featureItem = R.layout.feature_item;
    public static int headerItemLayout = R.layout.header_item_layout;
    public static int item_extract_divider = R.layout.item_extract_divider;
    public static int item_extract_file = R.layout.item_extract_file;
    public static int item_extract_section = R.layout.item_extract_section;
    public static int item_flow_ad = R.layout.item_flow_ad;
    public static int item_mosaic_region = R.layout.item_mosaic_region;
    public static int item_task = R.layout.item_task;
    public static int item_voice = R.layout.item_voice;
    public static int item_watermark_area = R.layout.item_watermark_area;
    public static int item_watermark_template = R.layout.item_watermark_template;
    public static int RATIO_ITEM = R.layout.ratio_item;
    public static int recordActivityLayout = R.layout.record_activity_layout;
    public static int recordItemLayout = R.layout.record_item_layout;
    public static int remoteFooterLayout = R.layout.remote_footer_layout;
    public static int remoteRecordItemLayout = R.layout.remote_record_item_layout;
    public static int remoteRecordsLayout = R.layout.remote_records_layout;
    public static int spacerItemLayout = R.layout.spacer_item_layout;
    public static int x_lib_android_plugin_activity_ad_media_material_library = R.layout.x_lib_android_plugin_activity_ad_media_material_library;
    public static int x_lib_android_plugin_item_ad_banner = R.layout.x_lib_android_plugin_item_ad_banner;
    public static int x_lib_android_plugin_item_ad_material_list = R.layout.x_lib_android_plugin_item_ad_material_list;
    public static int x_lib_android_plugin_radio_filter_item = R.layout.x_lib_android_plugin_radio_filter_item;
    public static int activity_aspect_ratio = R.layout.activity_aspect_ratio;
    public static int activity_audio_tracks = R.layout.activity_audio_tracks;
    public static int activity_video_to_image = R.layout.activity_video_to_image;
    public static int activity_make_m3u8 = R.layout.activity_make_m3u8;
    public static int activity_sync = R.layout.activity_sync;
    public static int activity_rotation = R.layout.activity_rotation;
    public static int activity_tempo = R.layout.activity_tempo;
    public static int activity_compress = R.layout.activity_compress;
    public static int activity_transcode = R.layout.activity_transcode;
    public static int activity_audio_remove = R.layout.activity_audio_remove;
    public static int activity_concatenation = R.layout.activity_concatenation;
    public static int activity_video_album = R.layout.activity_video_album;
    public static int activity_video_merge = R.layout.activity_video_merge;
    public static int activity_audio_mix = R.layout.activity_audio_mix;
    public static int activity_subtitle = R.layout.activity_subtitle;
}
