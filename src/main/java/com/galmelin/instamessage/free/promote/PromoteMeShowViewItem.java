/*
 * Shows one promotional template as a preview: it inflates an image, a progress overlay and a
 * "new" badge, then renders the stored template data map into a single bitmap. Callers start
 * through resetTemplate or showActView, which store the map and call bindData; bindData either
 * decodes a saved image, draws a grey placeholder, or resolves each image element's file and loads
 * it asynchronously, composing all elements onto one canvas once every element index has an entry.
 * needDownloadCount tracks elements still waiting for content; onElementLoaded and
 * onElementUpdated decrement it, and the progress overlay stays visible while it is positive or
 * equals the reset sentinel. shareBitmap is owned here and recycled whenever it is replaced or
 * released.
 */
package com.galmelin.instamessage.free.promote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.core.AppContextHolder;
import com.galmelin.instamessage.free.core.UserProfile;
import com.galmelin.instamessage.free.photo.PhotoItem;
import com.galmelin.instamessage.free.photo.PhotoList;
import com.galmelin.instamessage.free.utils.IndexPicker;
import com.eltevia.account.session.AccountSession;
import com.eltevia.common.ContextProvider;
import com.eltevia.common.image.ImageLoadListener;
import com.eltevia.common.image.ImageLoader;
import com.eltevia.common.utils.FileUtils;
import com.eltevia.ui.bitmap.BitmapOptions;
import com.tormerio.commons.utils.AppError;
import com.tormerio.commons.utils.HSLog;
import util.SizePair;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class PromoteMeShowViewItem extends FrameLayout {
    private ImageView showImageView;
    private RelativeLayout progressLayout;
    private ImageView newBadgeView;
    /**
     * Map read by bindData under the keys "template", "templateName" and "isNew"; replaced by
     * resetTemplate and showActView and reused by onElementLoaded to redraw.
     */
    private HashMap<String, Object> templateData;
    /**
     * The bitmap now shown; each new bind recycles the previous one first, so a reference taken
     * from getShareBitmap is invalid after the next bind or releaseBitmap.
     */
    private Bitmap shareBitmap;
    /**
     * Elements still waiting for content after prepareTemplateParams; zero or below hides the
     * progress overlay, except for the sentinel that resetTemplate sets without a photo list.
     */
    private int needDownloadCount;
    /**
     * Loaders in flight for the current bind; a loader removes itself when it finishes, and
     * cancelImageLoads cancels and clears whatever remains.
     */
    private final ArrayList<ImageLoader> loadingImages;

    public PromoteMeShowViewItem(Context context) {
        super(context);
        this.templateData = new HashMap<>();
        this.needDownloadCount = 0;
        this.loadingImages = new ArrayList<>();
        this.initViews();
    }

    private void initViews() {
        // Inflated with no parent, so the root's layout attributes are dropped and addView gives
        // it this frame's default layout params.
        View rootView = LayoutInflater.from(this.getContext()).inflate(R.layout.promote_show_view_item, null);
        this.showImageView = (ImageView)rootView.findViewById(R.id.iv_show_image);
        this.progressLayout = (RelativeLayout)rootView.findViewById(R.id.layout_item_progress);
        this.newBadgeView = (ImageView)rootView.findViewById(R.id.iv_new_badge);
        this.addView(rootView);
    }

    /**
     * There are three paths: a '~' name decodes a stored image, template data triggers loading and
     * composition, and null data or data without a template draws a grey placeholder. The badge
     * shows only when "isNew" is true. Loaders of an earlier bind are cancelled first, so they
     * cannot replace what this bind shows.
     */
    private void bindData(HashMap<String, Object> templateData) {
        this.cancelImageLoads();
        Boolean isNew = templateData != null ? (Boolean)templateData.get("isNew") : null;
        String templateName = templateData != null ? (String)templateData.get("templateName") : null;
        // names starting with '~' refer to an already rendered image in the files dir
        if (templateName != null && templateName.startsWith("~")) {
            this.progressLayout.setVisibility(View.GONE);
            if (this.shareBitmap != null && !this.shareBitmap.isRecycled()) {
                this.shareBitmap.recycle();
            }

            // decodeFile yields null when the file is missing or cannot be decoded, and the view
            // then shows no bitmap.
            this.shareBitmap = BitmapFactory.decodeFile(ContextProvider.getContext().getFilesDir() + "/" + templateName);
            this.showImageView.setImageBitmap(this.shareBitmap);
        } else {
            try {
                if (templateData != null && templateData.get("template") != null) {
                    PromoteTemplate template = (PromoteTemplate)templateData.get("template");
                    this.loadTemplateImages(template);
                    // Templates of type PA never show the badge, whatever "isNew" says.
                    if (template.getType() == PromoteConstants.TemplateType.PA) {
                        isNew = false;
                    }
                } else {
                    if (this.shareBitmap != null && !this.shareBitmap.isRecycled()) {
                        this.shareBitmap.recycle();
                        this.shareBitmap = null;
                    }

                    // Fixed 612 by 612 placeholder filled with opaque grey.
                    this.shareBitmap = Bitmap.createBitmap(612, 612, Bitmap.Config.ARGB_8888);
                    (new Canvas(this.shareBitmap)).drawColor(Color.argb(255, 171, 171, 171));
                    this.showImageView.setImageBitmap(this.shareBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isNew != null && isNew) {
            this.newBadgeView.setVisibility(View.VISIBLE);
        } else {
            this.newBadgeView.setVisibility(View.GONE);
        }

    }

    /**
     * Looks under templates/<name>/ in the device language folder, then the "en" folder, then the
     * template folder itself, and returns the last candidate even if it does not exist; for
     * example name "t1", file "a.png" and language "fr" try t1/fr/a.png, t1/en/a.png, then
     * t1/a.png.
     */
    private String getTemplateFilePath(String templateName, String fileName) {
        String dataPath = FileUtils.getDataDir() + "templates" + File.separator;
        String language = Locale.getDefault().getLanguage();
        String imagePath = dataPath + templateName + File.separator;
        File imageFile = new File(imagePath + File.separator + language + File.separator + fileName);
        if (!imageFile.exists()) {
            imageFile = new File(imagePath + File.separator + "en" + File.separator + fileName);
            if (!imageFile.exists()) {
                imageFile = new File(imagePath + File.separator + fileName);
            }
        }

        return imageFile.toString();
    }

    /**
     * Each call builds fresh images and imagePaths maps captured by its callbacks, so results from
     * an earlier call never count toward this one. The images map is keyed by element index and
     * composition fires when its size reaches the element count; elements that are not
     * ImageElements, or have no resolvable path, get a null entry at once.
     */
    private void loadTemplateImages(final PromoteTemplate template) {
        this.cancelImageLoads();
        final ArrayList<TemplateElement> elementArray = template.getElements();
        final String templateName = template.getName();
        final HashMap<Integer, Object> images = new HashMap<>();
        final HashMap<Integer, String> imagePaths = new HashMap<>();

        for(int i = 0; i < elementArray.size(); ++i) {
            final int index = i;
            TemplateElement element = elementArray.get(index);
            if (element instanceof ImageElement) {
                BitmapFactory.Options opts = ImageLoader.DEFAULT_OPTIONS;
                ImageElement imageElement = (ImageElement)element;
                TextElement linkedText = (TextElement)imageElement.getInfo();
                String templateText = linkedText.getSource();
                String imagePath = imageElement.getImagePath();
                String defaultImagePath = imageElement.getDefaultImagePath();
                // Path priority: the element's own image, then its default image, then the
                // resource named in the linked text after its ':' (for example "res:a.png" gives
                // "a.png"), otherwise no image.
                if (imagePath != null && (new File(imagePath)).exists()) {
                    SizePair size = linkedText.getSize();
                    int width = (Integer)size.first;
                    int height = (Integer)size.second;
                    // Only the element's own image is checked here: when its linked text box fits
                    // within 306 by 306 it is decoded with the smaller options.
                    if (width <= 306 && height <= 306) {
                        opts = BitmapOptions.getSmallImageOptions();
                    }
                } else if (defaultImagePath != null && (new File(defaultImagePath)).exists()) {
                    imagePath = defaultImagePath;
                } else if (templateText != null && templateText.length() > 0) {
                    UserProfile user = new UserProfile(AppContextHolder.getCurrentUserId());
                    String avatarUrl = user.getAvatarUrl();
                    String resourceFile = templateText.substring(templateText.indexOf(":") + 1);
                    // The placeholder avatar resource is swapped for the current user's avatar
                    // when that avatar is already in the cache.
                    if (resourceFile.equals("anoymousUser.jpg") && (new File(FileUtils.getCachePath(avatarUrl))).exists()) {
                        imagePath = FileUtils.getCachePath(avatarUrl);
                    } else {
                        imagePath = this.getTemplateFilePath(templateName, resourceFile);
                    }
                } else {
                    imagePath = null;
                }

                if (imagePath == null) {
                    images.put(index, null);
                } else {
                    imagePaths.put(index, imagePath);
                    final ImageLoader imageLoader = new ImageLoader();
                    imageLoader.setOptions(opts);
                    this.loadingImages.add(imageLoader);
                    HSLog.d(imagePath);
                    imageLoader.load(imagePath, new ImageLoadListener() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            // Drop the finished loader so a later cancelImageLoads does not cancel
                            // it.
                            PromoteMeShowViewItem.this.loadingImages.remove(imageLoader);
                            images.put(index, bitmap);
                            if (images.size() == elementArray.size()) {
                                PromoteMeShowViewItem.this.composeTemplateBitmap(template, images, imagePaths);
                            }

                        }

                        @Override
                        public void onFailed(AppError error) {
                            // A failed load counts as a null bitmap, so composition still happens
                            // once the other elements are in.
                            this.onLoaded((Bitmap)null);
                        }
                    });
                }
            } else {
                images.put(index, null);
                if (images.size() == elementArray.size()) {
                    this.composeTemplateBitmap(template, images, imagePaths);
                }
            }
        }
    }

    /**
     * Replaces shareBitmap with a canvas of the template's size filled with its background colour,
     * lets each element draw itself with the bitmap or null stored at its index, then clears both
     * maps and refreshes the overlay from needDownloadCount.
     */
    private void composeTemplateBitmap(PromoteTemplate template, HashMap<Integer, Object> images, HashMap<Integer, String> imagePaths) {
        if (this.shareBitmap != null && !this.shareBitmap.isRecycled()) {
            this.shareBitmap.recycle();
            this.shareBitmap = null;
        }

        ArrayList<TemplateElement> elementArray = template.getElements();
        SizePair size = template.getSize();
        this.shareBitmap = Bitmap.createBitmap((Integer)size.first, (Integer)size.second, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(this.shareBitmap);
        canvas.drawColor(template.getBackgroundColor());

        for(int i = 0; i < elementArray.size(); ++i) {
            TemplateElement element = elementArray.get(i);
            Object sourceInfo = images.get(i);
            element.draw(canvas, paint, this.shareBitmap, sourceInfo);
        }

        images.clear();
        imagePaths.clear();
        this.showImageView.setImageBitmap(this.shareBitmap);
        this.updateProgressVisibility();
        // Requests a collection after swapping the large bitmaps.
        System.gc();
    }

    /**
     * Returns the bitmap now shown, possibly null; the next bind or releaseBitmap recycles it.
     */
    public Bitmap getShareBitmap() {
        return this.shareBitmap;
    }

    /**
     * Recycles the shown bitmap and cancels loaders still tracked; a later bind creates a new
     * bitmap.
     */
    public void releaseBitmap() {
        if (this.shareBitmap != null && !this.shareBitmap.isRecycled()) {
            this.shareBitmap.recycle();
        }

        this.shareBitmap = null;
        this.cancelImageLoads();
    }

    private void cancelImageLoads() {
        Iterator<ImageLoader> iterator = this.loadingImages.iterator();

        while(iterator.hasNext()) {
            ImageLoader imageLoader = iterator.next();
            imageLoader.cancel();
        }

        this.loadingImages.clear();
    }

    /**
     * Assigns photos and profile data to the template's elements and redraws. With a photo list
     * the template is marked for reset and prepareTemplateParams counts elements still needing
     * content; without one the count becomes the sentinel. The map must contain a "template".
     * Returns the elements so the caller can fetch their content, or null without a photo list.
     */
    public ArrayList<TemplateElement> resetTemplate(HashMap<String, Object> templateData, PhotoList photoList, int currentPhotoIndex) {
        this.templateData = templateData;
        PromoteTemplate template = (PromoteTemplate)this.templateData.get("template");
        ArrayList<TemplateElement> elements = null;
        if (photoList != null) {
            HSLog.d("ihsshow", "resetTemplate: position 1");
            template.setReset(true);
            elements = template.getElements();
            this.prepareTemplateParams(elements, photoList, currentPhotoIndex);
        } else {
            // sentinel value: keeps the progress indicator shown
            this.needDownloadCount = -2147483647;
        }

        this.showProgress();
        this.bindData(this.templateData);
        return elements;
    }

    /**
     * Photo elements take photos in element order from pickedNumbers: several indices from
     * IndexPicker when the template holds more than one photo, else only currentPhotoIndex when it
     * is not negative, else none. For example, a photo count of 3 with 10 photos picks 3 indices
     * for the first three photo elements; further photo elements get empty params. Elements of
     * other types are marked done, and each element not done afterwards adds one to
     * needDownloadCount.
     */
    private void prepareTemplateParams(ArrayList<TemplateElement> elements, PhotoList photoList, int currentPhotoIndex) {
        this.needDownloadCount = 0;
        int templateSize = this.getTemplateSize();
        if (templateSize >= 0) {
            ArrayList<Integer> pickedNumbers = new ArrayList();
            if (photoList == null || photoList.size() == 0) {
                pickedNumbers = new ArrayList();
            } else if (templateSize > 1) {
                pickedNumbers = IndexPicker.pick(templateSize, photoList.size());
            } else if (currentPhotoIndex >= 0) {
                pickedNumbers.add(currentPhotoIndex);
            }

            int i = 0;
            Iterator<TemplateElement> iterator = elements.iterator();

            // The outer loop runs once; the break follows the full pass over the elements.
            while(true) {
                while(iterator.hasNext()) {
                    TemplateElement element = iterator.next();
                    HashMap<String, Object> param = new HashMap<>();
                    String type = element.getInfo().getType();
                    if (type != null && (type.equals("photo_small") || type.equals("photo_large"))) {
                        if (i < pickedNumbers.size()) {
                            PhotoItem photoItem = photoList.get(pickedNumbers.get(i));
                            param.put("thumbnail", photoItem.thumbnail);
                            param.put("standard_resolution", photoItem.standardResolution);
                            param.put("index", pickedNumbers.get(i));
                            ++i;
                        }

                        element.setParams(param);
                    } else if (type != null && type.equals("profile")) {
                        UserProfile user = new UserProfile(AppContextHolder.getCurrentUserId());
                        param.put("thumbnail", user.getAvatarUrl());
                        element.setParams(param);
                    } else if (type != null && type.equals("username")) {
                        param.put("username", "@" + AccountSession.getUsername());
                        element.setParams(param);
                    } else {
                        element.setDone(true);
                    }

                    if (!element.isDone()) {
                        ++this.needDownloadCount;
                    }
                }

                HSLog.d("ihsshow", "mNeedDownloadCount=" + this.needDownloadCount);
                break;
            }
        }

    }

    /**
     * Binds the given map without assigning photos and returns the template's elements so the
     * caller can load them.
     */
    public ArrayList<TemplateElement> showActView(HashMap<String, Object> templateData) {
        this.templateData = templateData;
        ArrayList<TemplateElement> elements = null;
        // Null data draws the placeholder and leaves the progress state unchanged; data without a
        // template draws it and hides the progress. The returned list is then null.
        if (templateData == null) {
            this.bindData(this.templateData);
            HSLog.d("ihsshow", "show act view 5");
        } else {
            this.showProgress();
            this.bindData(templateData);
            PromoteTemplate template = (PromoteTemplate)this.templateData.get("template");
            if (template != null) {
                elements = template.getElements();
            } else {
                this.hideProgress();
            }
        }

        return elements;
    }

    /**
     * Hands the loaded content to its element, counts one fewer pending element and rebinds, which
     * recomposes the whole template and updates the overlay.
     */
    public void onElementLoaded(HashMap<String, Object> loadedInfo) {
        if (loadedInfo != null) {
            TemplateElement element = (TemplateElement)loadedInfo.get("elementInfo");
            if (element != null) {
                element.onLoaded(loadedInfo);
            }
        }

        --this.needDownloadCount;
        this.bindData(this.templateData);
    }

    /**
     * Like onElementLoaded but without redrawing: only the count and the overlay change.
     */
    public void onElementUpdated(HashMap<String, Object> loadedInfo) {
        if (loadedInfo != null) {
            TemplateElement element = (TemplateElement)loadedInfo.get("elementInfo");
            if (element != null) {
                element.onUpdated(loadedInfo);
            }
        }

        --this.needDownloadCount;
        this.updateProgressVisibility();
    }

    private void updateProgressVisibility() {
        // For example, after a reset with 4 pending elements the overlay stays up until the fourth
        // callback brings the count to 0.
        if (this.needDownloadCount > 0 || this.needDownloadCount == -2147483647) {
            this.showProgress();
        } else {
            this.hideProgress();
        }

    }

    /**
     * Photo count of the stored template, 0 when there is none; templateData must not be null
     * here.
     */
    private int getTemplateSize() {
        PromoteTemplate template = (PromoteTemplate)this.templateData.get("template");
        return template == null ? 0 : template.getPhotoCount();
    }

    private void showProgress() {
        this.progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        this.progressLayout.setVisibility(View.GONE);
    }
}
