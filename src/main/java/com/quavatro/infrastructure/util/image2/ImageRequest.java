/*
 * Describes one image load: a url, a category type and a quality level, from which the
 * three-argument constructor picks pixel width and height limits out of the Sizes table, read once
 * from dimension resources. The url and limits then feed both buildImageUrl, which hands them to
 * NetworkHelper2, and buildCacheKey, whose text prepare stores as the local path. A caller sets
 * the url and limits first and then calls prepare, because getLocalPath stays null until prepare
 * runs and is not refreshed when a setter changes them later.
 */
package com.quavatro.infrastructure.util.image2;

import android.content.Context;

import com.quavatro.R;
import com.quavatro.core.feature.NetworkHelper2;
import com.quavatro.data.config.RT;

/**
 * 图片请求
 */
public final class ImageRequest {

    /**
     * 尺寸（像素）
     */
    public static final class Sizes {
        /**
         * Every constant is evaluated once, when Sizes is first touched, by reading
         * RT.application's resources; RT.application must therefore be set before the first
         * request whose type reaches a Sizes entry, or class initialization fails with a
         * NullPointerException. In each consecutive pair the odd-numbered constant reads a width
         * resource and the even one the matching height, and the constructor uses odd ones only
         * for maxWidth and even ones only for maxHeight.
         */
        public final static int DIMEN_1 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_album_small_width);
        public final static int DIMEN_2 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_album_small_height);
        public final static int DIMEN_3 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_album_middle_width);
        public final static int DIMEN_4 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_album_middle_height);
        public final static int DIMEN_5 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_album_large_width);
        public final static int DIMEN_6 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_album_large_height);
        /**
         * DIMEN_7 and DIMEN_8 read the same resources as DIMEN_5 and DIMEN_6, so for type 4
         * quality 4 yields the same limits as quality 3.
         */
        public final static int DIMEN_7 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_album_large_width);
        public final static int DIMEN_8 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_album_large_height);
        public final static int DIMEN_9 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_artist_small_width);
        public final static int DIMEN_10 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_artist_small_height);
        public final static int DIMEN_11 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_artist_middle_width);
        public final static int DIMEN_12 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_artist_middle_height);
        public final static int DIMEN_13 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_artist_large_width);
        public final static int DIMEN_14 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_artist_large_height);
        public final static int DIMEN_15 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_other_small_width);
        public final static int DIMEN_16 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_other_small_height);
        public final static int DIMEN_17 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_other_middle_width);
        public final static int DIMEN_18 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_other_middle_height);
        public final static int DIMEN_19 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_other_large_width);
        public final static int DIMEN_20 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_other_large_height);
        public final static int DIMEN_21 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_playlist_small_width);
        public final static int DIMEN_22 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_playlist_small_height);
        public final static int DIMEN_23 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_playlist_middle_width);
        public final static int DIMEN_24 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_playlist_middle_height);
        public final static int DIMEN_25 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_playlist_large_width);
        public final static int DIMEN_26 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_playlist_large_height);
        public final static int DIMEN_27 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_homecover_width);
        public final static int DIMEN_28 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_homecover_height);
        public final static int DIMEN_29 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_portrait_width);
        public final static int DIMEN_30 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_portrait_height);
        public final static int DIMEN_31 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_portrait_small_width);
        public final static int DIMEN_32 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_portrait_small_height);
        public final static int DIMEN_33 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_activity_small_width);
        public final static int DIMEN_34 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_activity_small_height);
        public final static int DIMEN_35 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_activity_middle_width);
        public final static int DIMEN_36 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_activity_middle_height);
        public final static int DIMEN_37 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_activity_large_width);
        public final static int DIMEN_38 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_activity_large_height);
        public final static int DIMEN_39 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_navigation_icon_small_width);
        public final static int DIMEN_40 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_navigation_icon_small_height);
        public final static int DIMEN_41 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_game_rec_large_width);
        public final static int DIMEN_42 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_game_rec_large_height);
        public final static int DIMEN_43 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_room_middle_width);
        public final static int DIMEN_44 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_room_middle_height);
        public final static int DIMEN_45 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_user_photo_middle_width);
        public final static int DIMEN_46 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_user_photo_middle_height);
        public final static int DIMEN_47 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_gift_small_width);
        public final static int DIMEN_48 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_gift_small_height);
        public final static int DIMEN_49 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_gift_middle_width);
        public final static int DIMEN_50 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_gift_middle_height);
        public final static int DIMEN_51 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_photoshow_large_width);
        public final static int DIMEN_52 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_photoshow_large_height);
        public final static int DIMEN_53 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_ad_my_icon_width);
        public final static int DIMEN_54 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_ad_my_icon_height);
        public final static int DIMEN_55 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_ad_download_width);
        public final static int DIMEN_56 = RT.application.getResources().getDimensionPixelSize(R.dimen.image_ad_download_height);
        /**
         * Display width in pixels as known when Sizes is initialized; a later rotation or resize
         * does not update it.
         */
        public final static int SCREEN_WIDTH = RT.application.getResources().getDisplayMetrics().widthPixels;
        /**
         * Reads the same display metric as SCREEN_WIDTH, so the two hold the same value.
         */
        public final static int SCREEN_WIDTH_ALT = RT.application.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 图片地址
     */
    private String url = null;

    /**
     * 无用
     */
    private int extraFlag = 0;

    /**
     * 类型
     */
    private int type = 0;

    /**
     * The no-argument constructor leaves this at 1 and derives no limits from it; only the
     * three-argument constructor's switches read it.
     */
    private int quality = 1;

    /**
     * The default image resource is only stored here; it takes no part in the size tables, the
     * cache key or the image URL.
     */
    private int defaultImageRes = 0;

    /**
     * 无用
     */
    private Context context = null;

    /**
     * Set only through the four-argument constructor and read back with isRounded.
     */
    private boolean rounded = false;

    /**
     * Width limit in pixels passed to the image URL and cache key; the constructor sets a Sizes
     * width, -1 for type 10, type 12 at quality 3 and type 17 at quality 4, or leaves 0 when no
     * branch assigns it.
     */
    private int maxWidth = 0;

    /**
     * Chosen by the same rules as maxWidth but in a separate switch, so a type can end with a
     * width and a zero height: type 9 at quality 1 gives DIMEN_47 wide and 0 high.
     */
    private int maxHeight = 0;

    /**
     * 回调
     */
    private BitmapCallback callback;

    /**
     * Leaves url null, type 0, quality 1 and both limits 0; setUrl, setMaxWidth and setMaxHeight
     * are the only ways to give such a request a url and limits.
     */
    public ImageRequest() {
    }

    /**
     * 根据类型和质量确定宽高
     */
    public ImageRequest(String url, int type, int quality) {
        // Both switches below read the stored type and quality fields, so these assignments must
        // come before them.
        this.url = url;
        // The type is read only by the two switches in this constructor.
        this.type = type;
        this.quality = quality;
        // First pass picks maxHeight; cases are matched by value, so their order in the source
        // carries no meaning.
        switch (this.type) {
            // Type 1 uses DIMEN_32 only at quality 1; every other quality, including out-of-range
            // ones, gets DIMEN_30.
            case 1: {
                switch (this.quality) {
                    case 1: {
                        this.maxHeight = Sizes.DIMEN_32;
                    }
                    // The break sits after the case block rather than inside it, which ends the
                    // case just the same; dropping it would let quality 1 fall through into the
                    // DIMEN_30 assignments below.
                    break;

                    case 2: {
                        this.maxHeight = Sizes.DIMEN_30;
                    }
                    break;

                    case 3: {
                        this.maxHeight = Sizes.DIMEN_30;
                    }
                    break;

                    case 4: {
                        this.maxHeight = Sizes.DIMEN_30;
                    }
                    break;

                    default: {
                        // The default branch also catches quality 0 and negative values.
                        this.maxHeight = Sizes.DIMEN_30;
                    }
                    break;
                }

            }
            break;

            // Type 10 ignores quality and sets -1, and the width pass does the same, so these
            // requests carry -1 for both limits; the break inside the block ends the case like the
            // outer breaks elsewhere.
            case 10: {
                this.maxHeight = -1;
                break;
            }

            // Type 3 steps through DIMEN_10, DIMEN_12 and DIMEN_14 for qualities 1 to 3; quality 4
            // repeats quality 3, and any other value falls back to the quality 1 height.
            case 3: {
                switch (this.quality) {
                    case 1: {
                        this.maxHeight = Sizes.DIMEN_10;
                    }
                    break;

                    case 2: {
                        this.maxHeight = Sizes.DIMEN_12;
                    }
                    break;

                    case 3: {
                        this.maxHeight = Sizes.DIMEN_14;
                    }
                    break;

                    case 4: {
                        this.maxHeight = Sizes.DIMEN_14;
                    }
                    break;

                    default: {
                        this.maxHeight = Sizes.DIMEN_10;
                    }
                    break;
                }

            }
            break;

            // Type 4 is the only type that names a different constant for each of qualities 1 to
            // 4; unknown qualities fall back to DIMEN_2.
            case 4: {
                switch (this.quality) {
                    case 1: {
                        this.maxHeight = Sizes.DIMEN_2;
                    }
                    break;

                    case 2: {
                        this.maxHeight = Sizes.DIMEN_4;
                    }
                    break;

                    case 3: {
                        this.maxHeight = Sizes.DIMEN_6;
                    }
                    break;

                    case 4: {
                        this.maxHeight = Sizes.DIMEN_8;
                    }
                    break;

                    default: {
                        this.maxHeight = Sizes.DIMEN_2;
                    }
                    break;
                }

            }
            break;

            // Same tier pattern as type 3, using DIMEN_16, DIMEN_18 and DIMEN_20.
            case 6: {
                switch (this.quality) {
                    case 1: {
                        this.maxHeight = Sizes.DIMEN_16;
                    }
                    break;

                    case 2: {
                        this.maxHeight = Sizes.DIMEN_18;
                    }
                    break;

                    case 3: {
                        this.maxHeight = Sizes.DIMEN_20;
                    }
                    break;

                    case 4: {
                        this.maxHeight = Sizes.DIMEN_20;
                    }
                    break;

                    default: {
                        this.maxHeight = Sizes.DIMEN_16;
                    }
                    break;
                }

            }
            break;

            // Type 12 uses DIMEN_46 for every quality except 3, which sets -1; the width pass
            // mirrors this, so quality 3 sends -1 for both limits.
            case 12: {
                switch (this.quality) {
                    case 1: {
                        this.maxHeight = Sizes.DIMEN_46;
                    }
                    break;

                    case 2: {
                        this.maxHeight = Sizes.DIMEN_46;
                    }
                    break;

                    case 4: {
                        this.maxHeight = Sizes.DIMEN_46;
                    }
                    break;

                    case 3: {
                        this.maxHeight = -1;
                    }
                    break;

                    default: {
                        this.maxHeight = Sizes.DIMEN_46;
                    }
                    break;
                }

            }
            break;

            // Tier pattern with DIMEN_34, DIMEN_36 and DIMEN_38, quality 4 repeating quality 3 and
            // unknown qualities using DIMEN_34.
            case 5: {
                switch (this.quality) {
                    case 1: {
                        this.maxHeight = Sizes.DIMEN_34;
                    }
                    break;

                    case 2: {
                        this.maxHeight = Sizes.DIMEN_36;
                    }
                    break;

                    case 3: {
                        this.maxHeight = Sizes.DIMEN_38;
                    }
                    break;

                    case 4: {
                        this.maxHeight = Sizes.DIMEN_38;
                    }
                    break;

                    default: {
                        this.maxHeight = Sizes.DIMEN_34;
                    }
                    break;
                }

            }
            break;

            // Types 7 and 8 ignore quality and each take one fixed height.
            case 7: {
                this.maxHeight = Sizes.DIMEN_28;
            }
            break;

            case 8: {
                this.maxHeight = Sizes.DIMEN_40;
            }
            break;

            // Tier pattern with DIMEN_22, DIMEN_24 and DIMEN_26.
            case 2: {
                switch (this.quality) {
                    case 1: {
                        this.maxHeight = Sizes.DIMEN_22;
                    }
                    break;

                    case 2: {
                        this.maxHeight = Sizes.DIMEN_24;
                    }
                    break;

                    case 3: {
                        this.maxHeight = Sizes.DIMEN_26;
                    }
                    break;

                    case 4: {
                        this.maxHeight = Sizes.DIMEN_26;
                    }
                    break;

                    default: {
                        this.maxHeight = Sizes.DIMEN_22;
                    }
                    break;
                }

            }
            break;

            // Type 9 leaves height 0 for qualities 1 and 2 while the width pass still assigns
            // DIMEN_47 or DIMEN_49; qualities 3, 4 and any other value get DIMEN_42.
            case 9: {
                switch (this.quality) {
                    case 3: {
                        this.maxHeight = Sizes.DIMEN_42;
                    }
                    break;

                    case 4: {
                        this.maxHeight = Sizes.DIMEN_42;
                    }
                    break;

                    case 1: {
                        this.maxHeight = 0;
                    }
                    break;

                    case 2: {
                        this.maxHeight = 0;
                    }
                    break;

                    default: {
                        this.maxHeight = Sizes.DIMEN_42;
                    }
                    break;
                }

            }
            break;

            // Every quality, known or not, yields DIMEN_44, so quality has no effect on type 11.
            case 11: {
                switch (this.quality) {
                    case 1: {
                        this.maxHeight = Sizes.DIMEN_44;
                    }
                    break;

                    case 2: {
                        this.maxHeight = Sizes.DIMEN_44;
                    }
                    break;

                    case 3: {
                        this.maxHeight = Sizes.DIMEN_44;
                    }
                    break;

                    case 4: {
                        this.maxHeight = Sizes.DIMEN_44;
                    }
                    break;

                    default: {
                        this.maxHeight = Sizes.DIMEN_44;
                    }
                    break;
                }

            }
            break;

            // This switch has no default: a quality outside 1 to 4 leaves maxHeight at its initial
            // 0, while quality 4 sets -1 and qualities 1 to 3 set DIMEN_56.
            case 17: {
                switch (this.quality) {
                    case 1: {
                        this.maxHeight = Sizes.DIMEN_56;
                    }
                    break;

                    case 2: {
                        this.maxHeight = Sizes.DIMEN_56;
                    }
                    break;

                    case 4: {
                        this.maxHeight = -1;
                    }
                    break;

                    case 3: {
                        this.maxHeight = Sizes.DIMEN_56;
                    }
                    break;
                }

            }
            break;

            // Qualities 1 to 4 all give DIMEN_54; any other quality leaves 0 because this switch
            // has no default.
            case 16: {
                switch (this.quality) {
                    case 1: {
                        this.maxHeight = Sizes.DIMEN_54;
                    }
                    break;

                    case 2: {
                        this.maxHeight = Sizes.DIMEN_54;
                    }
                    break;

                    case 4: {
                        this.maxHeight = Sizes.DIMEN_54;
                    }
                    break;

                    case 3: {
                        this.maxHeight = Sizes.DIMEN_54;
                    }
                    break;
                }

            }
            break;

            // Only qualities 1 and 2 are handled; the width pass likewise has just these two, so
            // type 13 at quality 3 or 4 ends with both limits 0.
            case 13: {
                switch (this.quality) {
                    case 1: {
                        this.maxHeight = Sizes.DIMEN_48;
                    }
                    break;

                    case 2: {
                        this.maxHeight = Sizes.DIMEN_50;
                    }
                    break;
                }

            }
            break;

            // Any type not listed above, such as 0, 14 or 15, ends with height 0 whatever the
            // quality, since every inner branch assigns the same 0.
            default: {
                switch (this.quality) {
                    case 3: {
                        this.maxHeight = 0;
                    }
                    break;

                    case 4: {
                        this.maxHeight = 0;
                    }
                    break;

                    case 1: {
                        this.maxHeight = 0;
                    }
                    break;

                    case 2: {
                        this.maxHeight = 0;
                    }
                    break;

                    default: {
                        this.maxHeight = 0;
                    }
                    break;
                }

            }
            break;
        }
        // Second pass picks maxWidth over the same set of type cases, taking the width constant
        // numbered one below the height chosen above, except for type 9 at qualities 1 and 2; for
        // example type 4 at quality 2 ends as DIMEN_3 wide by DIMEN_4 high.
        switch (this.type) {
            case 5: {
                switch (this.quality) {
                    case 1: {
                        this.maxWidth = Sizes.DIMEN_33;
                    }
                    break;

                    case 3: {
                        this.maxWidth = Sizes.DIMEN_37;
                    }
                    break;

                    case 4: {
                        this.maxWidth = Sizes.DIMEN_37;
                    }
                    break;

                    case 2: {
                        this.maxWidth = Sizes.DIMEN_35;
                    }
                    break;

                    default: {
                        this.maxWidth = Sizes.DIMEN_33;
                    }
                    break;
                }

            }
            break;

            case 2: {
                switch (this.quality) {
                    case 1: {
                        this.maxWidth = Sizes.DIMEN_21;
                    }
                    break;

                    case 3: {
                        this.maxWidth = Sizes.DIMEN_25;
                    }
                    break;

                    case 4: {
                        this.maxWidth = Sizes.DIMEN_25;
                    }
                    break;

                    case 2: {
                        this.maxWidth = Sizes.DIMEN_23;
                    }
                    break;

                    default: {
                        this.maxWidth = Sizes.DIMEN_21;
                    }
                    break;
                }

            }
            break;

            case 10: {
                this.maxWidth = -1;
                break;
            }

            // Shares DIMEN_47 and DIMEN_49 with type 9 at the same qualities; qualities beyond 2
            // keep width 0.
            case 13: {
                switch (this.quality) {
                    case 1: {
                        this.maxWidth = Sizes.DIMEN_47;
                    }
                    break;

                    case 2: {
                        this.maxWidth = Sizes.DIMEN_49;
                    }
                    break;
                }

            }
            break;

            // Quality 4 picks DIMEN_7, which holds the same value as DIMEN_5 for quality 3.
            case 4: {
                switch (this.quality) {
                    case 3: {
                        this.maxWidth = Sizes.DIMEN_5;
                    }
                    break;

                    case 4: {
                        this.maxWidth = Sizes.DIMEN_7;
                    }
                    break;

                    case 1: {
                        this.maxWidth = Sizes.DIMEN_1;
                    }
                    break;

                    case 2: {
                        this.maxWidth = Sizes.DIMEN_3;
                    }
                    break;

                    default: {
                        this.maxWidth = Sizes.DIMEN_1;
                    }
                    break;
                }

            }
            break;

            // Type 8 ignores quality and takes DIMEN_39 alongside the DIMEN_40 height.
            case 8: {
                this.maxWidth = Sizes.DIMEN_39;
            }
            break;

            case 6: {
                switch (this.quality) {
                    case 3: {
                        this.maxWidth = Sizes.DIMEN_19;
                    }
                    break;

                    case 4: {
                        this.maxWidth = Sizes.DIMEN_19;
                    }
                    break;

                    case 1: {
                        this.maxWidth = Sizes.DIMEN_15;
                    }
                    break;

                    case 2: {
                        this.maxWidth = Sizes.DIMEN_17;
                    }
                    break;

                    default: {
                        this.maxWidth = Sizes.DIMEN_15;
                    }
                    break;
                }

            }
            break;

            // As in the height pass, every quality of type 11 gives the same DIMEN_43.
            case 11: {
                switch (this.quality) {
                    case 1: {
                        this.maxWidth = Sizes.DIMEN_43;
                    }
                    break;

                    case 2: {
                        this.maxWidth = Sizes.DIMEN_43;
                    }
                    break;

                    case 3: {
                        this.maxWidth = Sizes.DIMEN_43;
                    }
                    break;

                    case 4: {
                        this.maxWidth = Sizes.DIMEN_43;
                    }
                    break;

                    default: {
                        this.maxWidth = Sizes.DIMEN_43;
                    }
                    break;
                }

            }
            break;

            case 17: {
                switch (this.quality) {
                    case 1: {
                        this.maxWidth = Sizes.DIMEN_55;
                    }
                    break;

                    case 2: {
                        this.maxWidth = Sizes.DIMEN_55;
                    }
                    break;

                    // Quality 4 sets -1 here as in the height pass; qualities outside 1 to 4 leave
                    // width 0.
                    case 4: {
                        this.maxWidth = -1;
                    }
                    break;

                    case 3: {
                        this.maxWidth = Sizes.DIMEN_55;
                    }
                    break;
                }

            }
            break;

            case 12: {
                switch (this.quality) {
                    case 1: {
                        this.maxWidth = Sizes.DIMEN_45;
                    }
                    break;

                    case 2: {
                        this.maxWidth = Sizes.DIMEN_45;
                    }
                    break;

                    case 4: {
                        this.maxWidth = Sizes.DIMEN_45;
                    }
                    break;

                    // Quality 3 is the only type 12 entry that sets -1, matching the height pass.
                    case 3: {
                        this.maxWidth = -1;
                    }
                    break;

                    default: {
                        this.maxWidth = Sizes.DIMEN_45;
                    }
                    break;
                }

            }
            break;

            // Quality 1 alone picks DIMEN_31; qualities 2 to 4 and unknown ones share DIMEN_29,
            // matching DIMEN_30 from the height pass.
            case 1: {
                switch (this.quality) {
                    case 1: {
                        this.maxWidth = Sizes.DIMEN_31;
                    }
                    break;

                    case 3: {
                        this.maxWidth = Sizes.DIMEN_29;
                    }
                    break;

                    case 4: {
                        this.maxWidth = Sizes.DIMEN_29;
                    }
                    break;

                    case 2: {
                        this.maxWidth = Sizes.DIMEN_29;
                    }
                    break;

                    default: {
                        this.maxWidth = Sizes.DIMEN_29;
                    }
                    break;
                }

            }
            break;

            case 16: {
                switch (this.quality) {
                    case 1: {
                        this.maxWidth = Sizes.DIMEN_53;
                    }
                    break;

                    case 2: {
                        this.maxWidth = Sizes.DIMEN_53;
                    }
                    break;

                    case 4: {
                        this.maxWidth = Sizes.DIMEN_53;
                    }
                    break;

                    case 3: {
                        this.maxWidth = Sizes.DIMEN_53;
                    }
                    break;
                }

            }
            break;

            // Qualities 1 and 2 take the type 13 widths even though the height pass left 0, so
            // these requests carry a width limit with a zero height.
            case 9: {
                switch (this.quality) {
                    case 1: {
                        this.maxWidth = Sizes.DIMEN_47;
                    }
                    break;

                    case 2: {
                        this.maxWidth = Sizes.DIMEN_49;
                    }
                    break;

                    case 3: {
                        this.maxWidth = Sizes.DIMEN_41;
                    }
                    break;

                    case 4: {
                        this.maxWidth = Sizes.DIMEN_41;
                    }
                    break;

                    default: {
                        this.maxWidth = Sizes.DIMEN_41;
                    }
                    break;
                }

            }
            break;

            case 3: {
                switch (this.quality) {
                    case 3: {
                        this.maxWidth = Sizes.DIMEN_13;
                    }
                    break;

                    case 4: {
                        this.maxWidth = Sizes.DIMEN_13;
                    }
                    break;

                    case 1: {
                        this.maxWidth = Sizes.DIMEN_9;
                    }
                    break;

                    case 2: {
                        this.maxWidth = Sizes.DIMEN_11;
                    }
                    break;

                    default: {
                        this.maxWidth = Sizes.DIMEN_9;
                    }
                    break;
                }

            }
            break;

            // Type 7 ignores quality, pairing DIMEN_27 with the DIMEN_28 height.
            case 7: {
                this.maxWidth = Sizes.DIMEN_27;
            }
            break;

            // Unknown types keep width 0; this inner switch has no default, but the field already
            // starts at 0, so the result is 0 for every quality.
            default: {
                switch (this.quality) {
                    case 3: {
                        this.maxWidth = 0;
                    }
                    break;

                    case 4: {
                        this.maxWidth = 0;
                    }
                    break;

                    case 1: {
                        this.maxWidth = 0;
                    }
                    break;

                    case 2: {
                        this.maxWidth = 0;
                    }
                    break;
                }

            }
            break;
        }
    }

    /**
     * Sizes are chosen first by the three-argument constructor; rounded is set afterwards and does
     * not alter them.
     */
    public ImageRequest(String url, int type, int quality, boolean rounded) {
        this(url, type, quality);
        this.rounded = rounded;
    }

    /**
     * The url feeds both buildImageUrl and buildCacheKey; a localPath set by an earlier prepare
     * keeps the old key until prepare is called again.
     */
    public final void setUrl(final String url) {
        this.url = url;
    }

    public final String getUrl() {
        return url;
    }

    public final void setDefaultImageRes(int defaultImageRes) {
        this.defaultImageRes = defaultImageRes;
    }

    public final int getDefaultImageRes() {
        return defaultImageRes;
    }

    /**
     * Returns null until prepare has run; after that it returns the key computed at that call, not
     * one rebuilt from the current fields.
     */
    public final String getLocalPath() {
        return localPath;
    }

    public final boolean isRounded() {
        return rounded;
    }

    public final int getMaxWidth() {
        return maxWidth;
    }

    public final BitmapCallback getCallback() {
        return callback;
    }

    public final void setCallback(final BitmapCallback callback) {
        this.callback = callback;
    }

    /**
     * Replaces the width chosen by the constructor; since the width is part of the key, call
     * prepare afterwards if getLocalPath should match it.
     */
    public final void setMaxWidth(final int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Same rule as setMaxWidth: a new height changes the key, so localPath is stale until prepare
     * runs again.
     */
    public final void setMaxHeight(final int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public final int getMaxHeight() {
        return maxHeight;
    }

    /**
     * Declared after the accessors, but as an instance field it is initialized to null before any
     * constructor body runs.
     */
    private String localPath = null;

    /**
     * Sets the local path to the cache file named by buildCacheKey().
     */
    public final void prepare() {
        // Overwrites any earlier value, so calling prepare again after a setter brings localPath
        // back in line with the current url and limits.
        this.localPath = buildCacheKey();
    }

    /**
     * Only url, maxWidth and maxHeight enter the key. Requests that differ just in rounded,
     * defaultImageRes, type or quality but end with the same url and limits share one key.
     */
    public final String buildCacheKey() {
        // The limits are appended as decimal text after separators, for example url "u", 100, 50
        // gives "u\n100,50". A null url contributes the text "null". The MD5 file name of that
        // text, as made for ImageHelper's rounded copies, is appended to RT.defaultImage after a
        // slash.
        return RT.defaultImage.concat("/").concat(new com.nostra13.universalimageloader.a.a.b.c().a(url + "\n" + maxWidth + "," + maxHeight));
    }

    /**
     * Passes the current url and limits, including a -1 or 0 limit, unchanged to the
     * NetworkHelper2 instance; it neither reads nor updates localPath, so it can be called before
     * or without prepare.
     */
    public final String buildImageUrl() {
        return NetworkHelper2.getInstance().buildImageUrl(url, maxWidth, maxHeight);
    }
}
