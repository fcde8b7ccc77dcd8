/*
 * Each field copies a drawable id from R when the class loads. The fields are not final, so they
 * are not compile-time constants and are read at run time. Being abstract, the class is used only
 * through its static fields.
 */
package unnamed;

/**
 * The app's R.drawable resources under the names its callers use (aliases of aapt's R).
 */
public abstract class DrawableIds {
    /**
     * default_poster keeps the resource's own snake_case name, unlike most fields here.
     */
    public static int default_poster = R.drawable.default_poster;
    /**
     * The other names drop the underscores and capitalise each following word; for example,
     * default_avatar becomes defaultAvatar.
     */
    public static int defaultAvatar = R.drawable.default_avatar;
    /**
     * goods_placeholder is also kept exactly as the resource is named.
     */
    public static int goods_placeholder = R.drawable.goods_placeholder;
    /**
     * From here to icVipMark, each ic_ resource keeps its ic prefix as "ic" in front of the
     * camelCase rest.
     */
    public static int icAddWatermark = R.drawable.ic_add_watermark;
    public static int icAspectRatio = R.drawable.ic_aspect_ratio;
    public static int icAudioMix = R.drawable.ic_audio_mix;
    public static int icAudioTracks = R.drawable.ic_audio_tracks;
    public static int icClipDuration = R.drawable.ic_clip_duration;
    public static int icCompression = R.drawable.ic_compression;
    public static int icConcat = R.drawable.ic_concat;
    public static int icCropView = R.drawable.ic_crop_view;
    public static int icFlip = R.drawable.ic_flip;
    public static int icImageAdjust = R.drawable.ic_image_adjust;
    public static int icLiveRecording = R.drawable.ic_live_recording;
    public static int icMakeM3u8 = R.drawable.ic_make_m3u8;
    public static int icMd5Update = R.drawable.ic_md5_update;
    public static int icMoreApps = R.drawable.ic_more_apps;
    public static int icRecommendMark = R.drawable.ic_recommend_mark;
    public static int icRemoveWatermark = R.drawable.ic_remove_watermark;
    public static int icReverse = R.drawable.ic_reverse;
    public static int icRotation = R.drawable.ic_rotation;
    public static int icSpeechToText = R.drawable.ic_speech_to_text;
    public static int icSplit = R.drawable.ic_split;
    public static int icSubtitle = R.drawable.ic_subtitle;
    public static int icSync = R.drawable.ic_sync;
    public static int icTempo = R.drawable.ic_tempo;
    public static int icTextToSpeech = R.drawable.ic_text_to_speech;
    public static int icTranscode = R.drawable.ic_transcode;
    public static int icTutorial = R.drawable.ic_tutorial;
    public static int icVideoAlbum = R.drawable.ic_video_album;
    public static int icVideoCover = R.drawable.ic_video_cover;
    public static int icVideoFade = R.drawable.ic_video_fade;
    public static int icVideoMix = R.drawable.ic_video_mix;
    public static int icVideoMosaic = R.drawable.ic_video_mosaic;
    public static int icVideoToImage = R.drawable.ic_video_to_image;
    /**
     * ic_vip_mark becomes icVipMark by the same rule.
     */
    public static int icVipMark = R.drawable.ic_vip_mark;
}
