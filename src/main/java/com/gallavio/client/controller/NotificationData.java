/*
 * Holds the fields of one notification: id, severity, texts, icon, target activity class, channel,
 * sound, persistence, a preview image and a map of extras. Instances come from the nested Factory,
 * which runs the fluent setters as one chain. Each setter returns the same object, so callers can
 * keep chaining settings such as channel or sound. Extras are stored as plain objects and read
 * back through typed getters that return null on a missing key or a type mismatch.
 */
package com.gallavio.client.controller;

import android.graphics.Bitmap;

import com.gallavio.domain.service.notification.ChannelIdProvider;

import java.io.Serializable;
import java.util.HashMap;

public class NotificationData {

    /**
     * These levels are stored in severity, but setSeverity accepts any int and does not check it
     * against them.
     */
    public static final int SEVERITY_NORMAL=0;
    public static final int SEVERITY_WARNING=1;
    public static final int SEVERITY_ERROR=2;

    private int id;
    private int severity;
    private int iconResource;
    private String ticker;
    private String title;
    private String message;
    private Class activityClass;
    private ChannelIdProvider.Channel channel;
    private Object tag;
    /**
     * A notification is persistent and silent unless the setters change it.
     */
    private boolean persistent = true;
	private boolean makeSound = false;
	private Bitmap bitmapPreview = null;
    /**
     * Created eagerly, and the extras setters add entries to this map.
     */
    private HashMap<String, Object> extras = new HashMap<>();

    public int getId() {
        return id;
    }

    public NotificationData setId(int id) {
        this.id = id;
        return this;
    }

    public NotificationData setActivityClass(Class activityClass) {
        this.activityClass = activityClass;
        return this;
    }

    public Class getActivityClass() {
        return activityClass;
    }

    public ChannelIdProvider.Channel getChannel() {
        return channel;
    }
    
    public NotificationData setChannel(ChannelIdProvider.Channel channel) {
        this.channel = channel;
        return this;
    }

    public int getSeverity() {
        return severity;
    }

    public NotificationData setSeverity(int severity) {
        this.severity = severity;
        return this;
    }

    public int getIconResource() {
        return iconResource;
    }

    public NotificationData setIconResource(int iconResource) {
        this.iconResource = iconResource;
        return this;
    }

    public String getTicker() {
        return ticker;
    }

    public NotificationData setTicker(String ticker) {
        this.ticker = ticker;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public NotificationData setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public NotificationData setMessage(String message) {
        this.message = message;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public NotificationData setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Private, so instances are built only through Factory.create.
     */
    private NotificationData() {}

    public NotificationData setPersistent(boolean persistent){
        this.persistent = persistent;
        return this;
    }

    public boolean isPersistent() {
        return persistent;
    }
    
    public NotificationData setMakeSound(boolean makeSound) {
        this.makeSound = makeSound;
        return this;
    }
    
	public boolean getMakeSound() {
		return makeSound;
	}

	public NotificationData setBitmapPreview(Bitmap bitmapPreview) {
        this.bitmapPreview = bitmapPreview;
        return this;
    }
	
	public Bitmap getBitmapPreview(){
	    return this.bitmapPreview;
	}

    /**
     * Merges into the existing extras rather than replacing them. Keys already present are
     * overwritten by the new values and other keys are kept. A null argument is treated as an
     * empty map, so it changes nothing.
     */
    public NotificationData setExtras(HashMap<String, Object> extras) {
        HashMap<String, Object> values = extras;

        if (values == null) {
            values = new HashMap<String, Object>();
        }

        this.extras.putAll(values);
        return this;
    }
    
	/**
	 * Returns the live map, so any change the caller makes shows up in this notification's extras.
	 */
	public HashMap<String, Object> getExtras() {
		return this.extras;
	}
    
	/**
	 * The overloads limit which boxed types go in, matching the typed getters below. A later call
	 * with the same key replaces the earlier value, whatever its type.
	 */
	public NotificationData setExtra(String key, String value) {
		if(this.extras == null) {
			this.extras = new HashMap<String, Object>();
		}
    	this.extras.put(key, value);
		return this;
	}
	
	public NotificationData setExtra(String key, Boolean value) {
		if(this.extras == null) {
			this.extras = new HashMap<String, Object>();
		}
    	this.extras.put(key, value);
		return this;
	}
	
	public NotificationData setExtra(String key, Integer value) {
		if(this.extras == null) {
			this.extras = new HashMap<String, Object>();
		}
    	this.extras.put(key, value);
		return this;
	}
	
	public NotificationData setExtra(String key, Long value) {
		if(this.extras == null) {
			this.extras = new HashMap<String, Object>();
		}
    	this.extras.put(key, value);
		return this;
	}
	
	public NotificationData setExtra(String key, Serializable value) {
		if(this.extras == null) {
			this.extras = new HashMap<String, Object>();
		}
    	this.extras.put(key, value);
		return this;
	}
	
	/**
	 * Returns null both when the key is absent and when the value is not a Boolean. For example, a
	 * key set through setExtra(key, "true") reads back as null here.
	 */
	public Boolean getExtraBoolean(String key) {
		if(this.extras!=null && this.extras.containsKey(key)) {
			if(this.extras.get(key) instanceof Boolean) {
	    		return (Boolean)this.extras.get(key);
	    	}
		}
    	return null;
	}
    
    public Integer getExtraInteger(String key) {
    	if(this.extras!=null && this.extras.containsKey(key)) {
	    	if(this.extras.get(key) instanceof Integer) {
	    		return (Integer)this.extras.get(key);
	    	}
    	}
    	return null;
    }
    
    public String getExtraString(String key) {
    	if(this.extras!=null && this.extras.containsKey(key)) {
	    	if(this.extras.get(key) instanceof String) {
	    		return (String)this.extras.get(key);
	    	}
    	}
    	return null;
    }
    
    public Long getExtraLong(String key) {
    	if(this.extras!=null && this.extras.containsKey(key)) {
    		if(this.extras.get(key) instanceof Long) {
	    		return (Long)this.extras.get(key);
	    	}
    	}
    	return null;
    }
    
    /**
     * String, Boolean, Integer and Long are all Serializable, so this getter also returns values
     * stored through the other setExtra overloads.
     */
    public Serializable getExtraSerializable(String key) {
    	if(this.extras!=null && this.extras.containsKey(key)) {
    		if(this.extras.get(key) instanceof Serializable) {
	    		return (Serializable)this.extras.get(key);
	    	}
    	}
    	return null;
    }
    
    public static class Factory {
        
        /**
         * Every other create overload funnels into this one, so it is the single place the setter
         * chain runs. A null extras argument leaves the extras empty.
         */
        public static NotificationData create(int id, int severity, String ticker, String title, String message,
                               int iconResource, Object tag, HashMap<String,Object> extras) {
            NotificationData nData = new NotificationData()
                    .setId(id)
                    .setSeverity(severity)
                    .setTicker(ticker)
                    .setTitle(title)
                    .setMessage(message)
                    .setIconResource(iconResource)
                    .setTag(tag)
                    .setExtras(extras);
            return nData;
        }
        
        public static NotificationData create(int id, int severity, String title, String message) {
            // Ticker, tag and extras default to null, and the icon resource defaults to 0.
            return create(id, severity, null, title, message, 0, null, null);
        }
        
        public static NotificationData create(int severity, String title, String message) {
            // The id defaults to 0 here, so notifications made this way start out sharing id 0.
            return create(0, severity, null, title, message, 0, null, null);
        }
        
        public static NotificationData create(int severity, String ticker, String title, String message, Object tag) {
            // Uses id 0 and icon 0 but keeps the given ticker and tag.
            return create(0, severity, ticker, title, message, 0, tag, null);
        }

        public static NotificationData create(int id, int severity, String ticker, String title, String message, Object tag) {
            return create(id, severity, ticker, title, message, 0, tag, null);
        }
        
        public static NotificationData create(int id, int severity, String ticker, String title, String message, Object tag, HashMap<String,Object> extras) {
            return create(id, severity, ticker, title, message, 0, tag, extras);
        }
        
    }
}
