/*
 * Shows a user's portrait and reloads it when that user's status record reports a portrait change.
 * loadUser is the single entry point: it drops any fetch and status record left from the previous
 * call, then clears the image for a null user, or shows a placeholder and picks a source. For the
 * own user it hands the url and local path to loadImage. For others it tries the local file first,
 * and otherwise fetches with a PortraitLoader, queued on requestQueue when present, then loads the
 * fetched url. Results reach the LoadFinishListener, and release detaches the record and cancels
 * the fetch.
 */
package com.galmelin.instamessage.free.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.loader.PortraitLoader;
import com.galmelin.instamessage.free.model.AppStatus;
import com.galmelin.instamessage.free.model.UserInfo;
import com.tormerio.commons.utils.AppError;
import com.tormerio.commons.utils.HSLog;
import com.eltevia.data.store.DataObject;
import com.eltevia.ui.view.IMImageView;

import java.io.File;
import java.util.List;

public class IMPortraitView extends IMImageView {
    /**
     * Receives true when a portrait was shown, and false after the anonymous-user image was set in
     * its place.
     */
    public interface LoadFinishListener
    {
        public void onLoadFinished(boolean successed);
    }
    
    /**
     * Last user passed to loadUser; it is compared with the next user to decide whether the
     * loading placeholder is shown.
     */
    private UserInfo userInfo;
	/**
	 * Status record for userInfo whose change listener triggers reloads; it is replaced on each
	 * loadUser call, and the previous one is detached first.
	 */
	private AppStatus portrait;
    /**
     * Pending network fetch for another user's portrait, cancelled at the start of every loadUser
     * call.
     */
    private PortraitLoader portraitLoader;

    private LoadFinishListener loadFinishListener;
    
	public IMPortraitView(Context context) {
		super(context);
	}
	
	public IMPortraitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
    public IMPortraitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setLoadFinishListener(LoadFinishListener listener)
    {
        loadFinishListener = listener;
    }

    /**
     * Always loads without the thumbnail placeholder; only the change listener passes true for
     * loadThumb.
     */
    public void setUserInfo(UserInfo user){
        loadUser(user, false);
    }
    
    private void loadUser(final UserInfo user, final boolean loadThumb){
        
        // The fetch and status record from the previous call are dropped before a new load begins.
        if (portraitLoader != null)
        {
            portraitLoader.cancel();
            portraitLoader = null;
        }
        if (this.portrait != null){
            this.portrait.detach();
        }
        
        // A null user clears the image and state and returns early, so the finish listener is not
        // called.
        if(user == null){
            setImageBitmap(null);
            this.portrait = null;
            this.userInfo = null;
            return;
        }

        // Shared by the own-user and PortraitLoader paths: success reports true, and failure first
        // sets the anonymous image, then reports false.
        final ImageLoadListener imageListener = new ImageLoadListener() {
            @Override
            public void onLoaded() {
                if (loadFinishListener != null)
                {
                    loadFinishListener.onLoadFinished(true);
                }   
                onPortraitLoaded();
            }
            
            @Override
            public void onFailed(AppError error) {
                setImageResource(R.drawable.anoymoususer);
                if (loadFinishListener != null)
                {
                    loadFinishListener.onLoadFinished(false);
                }   
                onPortraitLoaded();
            }
        };

        // The loading placeholder is set only for a different user, so reloading the same user
        // does not replace the current image with it here.
        if (this.userInfo == null || !this.userInfo.equals(user)){
            setImageResource(R.drawable.portraint_loading1);
        }
        
        this.userInfo = user;
        portrait = new AppStatus(user);
        // Reloads only when "ptrt" is among the changed keys. The own user always reloads, and
        // other users reload only when the stored path differs from the loaded one. For the own
        // user, a "ptrt_s" change in the same batch makes the loading placeholder the default.
        portrait.setChangeListener(new DataObject.ChangeListener(){
            @Override
            public void onChanged(List<String> changedKeys) {
                
                HSLog.d("mid = " + userInfo + "  owner = " + IMPortraitView.this);
                // Reload when the portrait entry changed
                if (changedKeys.contains("ptrt")){
                    boolean loadThumb = portrait.isSelf() && changedKeys.contains("ptrt_s");
                    if (portrait.isSelf() || isPathChanged()) {
                        loadUser(userInfo, loadThumb);
                    }
                }
            }
        });

        String url = portrait.getPortraitUrl();
        String localPath = portrait.getPortraitPath();
        if (portrait.isSelf()) {
            if(HSLog.isDebugging()) {
                HSLog.i("uploadportrait: portrait view url:" + url + "\n local:" + localPath);
            }
            // -1 passes no default resource; with loadThumb, the loading placeholder is the
            // default instead.
            int defaultResId = loadThumb ? R.drawable.portraint_loading1 : -1;
            loadImage(url, localPath, new LoadOptions(true, true, defaultResId), imageListener);
      
        } else {
            // The local file is used only when the path is non-empty, the file exists and loadFile
            // reports success; any other case falls through to a fetch.
            if (!TextUtils.isEmpty(localPath) && new File(localPath).exists() && loadFile(localPath, true, -1, null)) {
                if (loadFinishListener != null)
                {
                    loadFinishListener.onLoadFinished(true);
                }
                onPortraitLoaded();
            } else {
                portraitLoader = new PortraitLoader(userInfo);
                portraitLoader.setCallback(new PortraitLoader.LoadCallback() {
                    
                    @Override
                    public void onFailure(AppError error) {
                        // The loader's own error is not passed on; a generic AppError is reported
                        // instead.
                        imageListener.onFailed(new AppError(-1, ""));
                    }
                    
                    @Override
                    public void onSuccess() {
                        // The url is read again after the fetch rather than reusing the earlier
                        // value; an empty url counts as failure.
                        String url = portrait.getPortraitUrl();

                        if (TextUtils.isEmpty(url)) {
                            imageListener.onFailed(new AppError(-1, ""));
                        } else {
                            loadUrl(url, false, -1, imageListener);
                        }
                    }
                });
                // Uses the shared request queue when one is set, otherwise starts the loader
                // directly.
                if (requestQueue != null)
                {
                    requestQueue.enqueue(portraitLoader, true);
                }
                else
                {
                    portraitLoader.start();
                }
            }
        }
    }
    
    private boolean isPathChanged(){
       // Both sides read "" when there is no path, so a missing path never counts as changed when
       // nothing was loaded.
       return !TextUtils.equals(loadedPath, portrait.getPortraitPath());
    }
    
    private void onPortraitLoaded(){
        
    }
    
    @Override
    public void release() {
        if (this.portrait != null){
            this.portrait.detach();
        }
        
        if (portraitLoader != null)
        {
            portraitLoader.cancel();
        }
        
        super.release();
    }


}
