/*
 * Keeps HTTP cookies per URI in memory and mirrors every change into a private SharedPreferences
 * file, so the cookies are still there after a restart. The preferences hold three kinds of
 * entries: one key listing every URI, one key per URI string listing its cookie names, and one key
 * per cookie holding that cookie as JSON, built from the prefix, the URI string and the name. Both
 * lists store each item as Base64 text followed by a colon. The constructor rebuilds uriList,
 * cookieNamesCache and cookieCache from those entries and then drops expired cookies. add, remove
 * and removeAll each update the caches and the matching entries in a single editor commit.
 * SerializableCookie wraps an HttpCookie together with an absolute expiry time and converts it to
 * and from JSON and Java serialization.
 */
package com.calnenix.mobile.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class to persist cookies
 * 
 * This class will load the cookies from preferences on instantiation. Any
 * mutator methods will persist this change to preferences immediately.
 * 
 */
class WTPersistentCookieStore {
    /**
     * Name of the preferences file, which the constructor opens in private mode.
     */
    private final static String WTOPTIMIZE_COOKIE_STORE = "WTOptimizeCookieStore";

    private SharedPreferences sharedPreferences;
    private Context _context;

    /**
     * Maps a URI string to its live cookie list; get returns these same list objects, so a caller
     * holding one sees later changes.
     */
    private ConcurrentHashMap<String, List<SerializableCookie>> cookieCache;

    /**
     * Maps a URI string to the cookie names stored for it; add, remove and removeExpiredCookie
     * keep it in step with cookieCache, and it is mirrored in the preference whose key is the URI
     * string itself.
     */
    private ConcurrentHashMap<String, List<String>> cookieNamesCache;

    /**
     * URIs in the order they were added; its encoded form is rewritten under
     * WTOPTIMIZE_COOKIE_URIS whenever a URI is added or dropped.
     */
    private List<String> uriList;

    /**
     * Encoded URI list as last read or written; removeAll sets it to the empty string.
     */
    private String cookieURIString;

    private final static String WTOPTIMIZE_COOKIE_URIS = "WTOptimizeCookieURIs";

    private final static String WTOPTIMIZE_COOKIE_PREFIX = "WTCookiePrefix";

    /**
     * Base64 output never contains ":", so splitting on it cannot cut an encoded item in two.
     */
    private final static String WTOPTIMIZE_COOKIE_SEPERATE_CHAR = ":";

    protected WTPersistentCookieStore(Context context) {
        super();
        this.sharedPreferences = null;
        this.sharedPreferences = context.getSharedPreferences(
                WTOPTIMIZE_COOKIE_STORE, Context.MODE_PRIVATE);
        this._context = context;
        
        this.cookieCache = new ConcurrentHashMap<String, List<SerializableCookie>>();
        this.cookieNamesCache = new ConcurrentHashMap<String, List<String>>();
        this.uriList = new ArrayList<String>();
        this.cookieURIString = null;

        String defaultValue = null;

        // get the stored cookie URI list from SharedPreferences
        this.cookieURIString = this.sharedPreferences.getString(
                WTOPTIMIZE_COOKIE_URIS, defaultValue);

        // When the URI list key is absent, nothing was ever stored: the caches stay empty and no
        // expiry pass runs.
        if (!WTCoreUtils.isEmpty(this.cookieURIString)) {
            // get the array of the URIs
            String[] cookieURIStringArray = TextUtils.split(this.cookieURIString, 
                    WTOPTIMIZE_COOKIE_SEPERATE_CHAR);
            
            // loop the cookie URIs
            for (String cookieURIStringEncoded : cookieURIStringArray) {
                // Every generated list ends with a separator, and TextUtils.split keeps the
                // trailing empty piece; that piece decodes to an empty string, which the check
                // below drops.
                String cookieURIString = new String(Base64.decode(
                        cookieURIStringEncoded.getBytes(), Base64.DEFAULT));

                // A URI that appears twice in the stored list is loaded only once.
                if (!WTCoreUtils.isEmpty(cookieURIString) && !this.uriList.contains(cookieURIString)) {
                    this.uriList.add(cookieURIString);

                    // get the cookie names for this particular URI
                    String cookieNameString = this.sharedPreferences.getString(
                            cookieURIString, defaultValue);
                    
                    // A URI whose name entry is missing or empty stays in uriList but gets no
                    // entry in either cache.
                    if (!WTCoreUtils.isEmpty(cookieNameString)) {
                        // get an array of cookie names
                        String[] cookieNamesStringArray = TextUtils.split(cookieNameString,
                                WTOPTIMIZE_COOKIE_SEPERATE_CHAR);
                        
                        // put cookies to this.cookieNamesCache
                        List<String> cookieNameList = new ArrayList<String>();
                        
                        for (String cookieNameStringEncoded : cookieNamesStringArray) {
                            if (!WTCoreUtils.isEmpty(cookieNameStringEncoded)){
                                String cookieString = new String(Base64.decode(
                                        cookieNameStringEncoded.getBytes(),
                                        Base64.DEFAULT));
                                // A name stored twice is loaded only once.
                                if (!cookieNameList.contains(cookieString)){
                                    cookieNameList.add(cookieString);
                                }
                            }
                        }

                        this.cookieNamesCache.put(cookieURIString, cookieNameList);
                        
                        // loop the cookie name list
                        List<SerializableCookie> cookieStringList = new ArrayList<SerializableCookie>();
                        // A name whose cookie entry is missing or empty stays in cookieNamesCache
                        // but has no cookie in cookieCache.
                        for (String name : cookieNameList) {
                            // generate the cookie key
                            String cookieKey = WTOPTIMIZE_COOKIE_PREFIX + cookieURIString + name;
                            
                            if (!WTCoreUtils.isEmpty(cookieKey)) {
                                // get the cookie string
                                String cookieString = this.sharedPreferences.getString(cookieKey, defaultValue);
                                
                                if (!WTCoreUtils.isEmpty(cookieString)) { 
                                    // parse the cookie
                                    SerializableCookie cookie = this.decodeCookie(cookieString);
                                    
                                    if (cookie != null){
                                        // put cookie the cache
                                        cookieStringList.add(cookie);
                                    }
                                }
                            }
                        }
                        
                        // put cookies to this.cookieCache 
                        this.cookieCache.put(cookieURIString, cookieStringList);
                    }
                }
            }
            
            // Expiry is checked once, here, against the load time, so cookies that ran out while
            // the app was closed are purged from memory and preferences before first use.
            this.removeExpiredCookie(new Date());
        }
    }
    
    //remove expired cookie in sharedPreferences
    private boolean removeExpiredCookie(Date date){
        // All removals share one editor that is committed at the end; the result says whether
        // anything was removed.
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        boolean isChanged = false;
        
        for (Map.Entry<String, List<SerializableCookie>> entry : this.cookieCache.entrySet()) {
            String uriString = entry.getKey(); // get the URI
            List<SerializableCookie> cookieList = entry.getValue(); //get the cookie list
            List<String> cookieNameList = this.cookieNamesCache.get(uriString);
            
            Iterator<SerializableCookie> iterator = cookieList.iterator();
            while (iterator.hasNext()) {
                SerializableCookie cookie = iterator.next();
                // A cookie is dropped on either of two tests: HttpCookie.hasExpired, which judges
                // maxAge, or the stored absolute expire time below.
                if(cookie.getCookie().hasExpired()) {
                    // Removing through the iterator is what allows deletion while looping; calling
                    // cookieList.remove here would throw ConcurrentModificationException.
                    iterator.remove();
                    cookieNameList.remove(cookie.getName());
                    // remove item
                    prefsEditor.remove(WTOPTIMIZE_COOKIE_PREFIX + uriString + cookie.getName());
                    isChanged = true;
                }else {
                    long nowTime = date.getTime(); 
                    long expire = cookie.getExpire();
                    
                    // Example: expire 1000 and now 5000 means the cookie is removed. An expire
                    // equal to now is kept here because the test is strict, although
                    // SerializableCookie.hasExpired would already count it as expired.
                    if(expire < nowTime) {
                        iterator.remove();
                        cookieNameList.remove(cookie.getName());
                        // remove item
                        prefsEditor.remove(WTOPTIMIZE_COOKIE_PREFIX + uriString + cookie.getName());
                        isChanged = true;
                    }
                }
            }
            
            // isChanged stays set after any earlier removal in the loop, so from then on this URI
            // and every later one get their name entry rewritten. An empty name list deletes the
            // entry, but the URI stays in uriList and in the caches.
            if(isChanged) {
                // update the cached cookies for this URI
                String cookieNameString = this.generateNameString(cookieNameList);
                
                if(WTCoreUtils.isEmpty(cookieNameString)){
                    // remove item
                    prefsEditor.remove(uriString);
                }else {
                    prefsEditor.putString(uriString, cookieNameString);
                }
            }
        }
        
        // commit writes synchronously, and it runs even when nothing was removed.
        prefsEditor.commit();
        return isChanged;
    }

    /**
     * Adds a cookie, or replaces one with the same name, under the key uri.toString(). An existing
     * name is replaced in cookieCache without touching its name entry. A new name is appended to
     * both caches and the name entry is rewritten. An unseen URI is also appended to uriList, and
     * the URI list is rewritten. In every case the cookie's JSON is written, and all of it goes
     * out in one commit.
     */
    protected synchronized void add(URI uri, SerializableCookie cookie) {
        String uriString = uri.toString();

        SharedPreferences.Editor prefsEditor = this.sharedPreferences.edit();
        
        // check whether there is any cookies for this URI in the cached hashmap
        if ( this.cookieCache.containsKey(uriString) == true ) {
            List<SerializableCookie> cookieList = this.cookieCache.get(uriString);
            
            boolean existed = false;
            for(SerializableCookie cookieTmp : cookieList) {
                if(cookieTmp.getName().equals(cookie.getName())) {
                    // Changing the list inside the for-each only works because the loop breaks
                    // straight after; the new cookie goes to the end of the list.
                    cookieList.remove(cookieTmp);
                    cookieList.add(cookie);
                    existed = true;
                    break;
                }
            }
            
            if(existed == false) {
                // Relies on every URI in cookieCache also having a name list; add and remove
                // create and drop the two together.
                List<String> cookieNameList = this.cookieNamesCache.get(uriString);
                cookieNameList.add(cookie.getName());
    
                String cookieNameListEncodedString = this.generateNameString(cookieNameList);
                prefsEditor.putString(uriString, cookieNameListEncodedString);
                
                cookieList.add(cookie);
            }
        // no cookies stored for this URI yet
        } else {
            List<SerializableCookie> cookieList = new ArrayList<SerializableCookie>();
            cookieList.add(cookie);
            this.cookieCache.put(uriString, cookieList);

            List<String> cookieNameList = new ArrayList<String>();
            cookieNameList.add(cookie.getName());
            
            this.uriList.add(uriString);
            this.cookieNamesCache.put(uriString, cookieNameList);

            String uriListEncodedString = this.generateNameString(this.uriList);
            this.cookieURIString = uriListEncodedString;
            
            prefsEditor.putString(WTOPTIMIZE_COOKIE_URIS,
                this.cookieURIString);
            
            // create or update item
            prefsEditor.putString(uriString, this.generateNameString(cookieNameList));
        }
        
        prefsEditor.putString(
                WTOPTIMIZE_COOKIE_PREFIX + uriString + cookie.getName(),
                this.encodeCookie(cookie));
        
        prefsEditor.commit();
    }

    /**
     * Returns the cached list itself, not a copy; returns null for a null URI or for a URI with no
     * cookies.
     */
    protected synchronized List<SerializableCookie> get(URI uri) {
        if (uri == null) {
            return null;
        }
        String uriString = uri.toString();
        return this.cookieCache.get(uriString);
    }

    /**
     * Returns null, not an empty list, when no URI has cookies; otherwise returns a new list
     * joining every URI's cookies in map iteration order.
     */
    protected List<SerializableCookie> getCookies() {
        // get all the cookies in the URIs
        if(this.cookieCache.size() <= 0){
            return null;
        }
        
        List<SerializableCookie> cookieList = new ArrayList<SerializableCookie>();

        for (Map.Entry<String, List<SerializableCookie>> entry : this.cookieCache.entrySet()) {
            List<SerializableCookie> item = entry.getValue(); // get the cookie list
            cookieList.addAll(item);
        }
        
        return cookieList;
    }

    /**
     * Rebuilds URI objects from the stored strings; a string URI.create rejects is logged and
     * skipped, so the result can be shorter than uriList.
     */
    protected synchronized List<URI> getURIs() {
        List<URI> uriList = new ArrayList<URI>();

        for (String uriString : this.uriList) {
            try {
                URI uri = URI.create(uriString);
                uriList.add(uri);
            } catch (IllegalArgumentException e) {
                WTCoreLog.e("Error creating URI  from "
                        + uriString, e);
            }
        }
        return uriList;
    }

    /**
     * Matches by name and returns true in every case. The per-cookie entry is deleted even when
     * the cache holds no such cookie. When the URI's last cookie goes, the URI leaves uriList,
     * both caches and its name entry, and the URI list is rewritten; otherwise only the name entry
     * is rewritten.
     */
    protected synchronized boolean remove(URI uri, SerializableCookie cookie){
        String uriString = uri.toString();
        
        SharedPreferences.Editor prefsEditor = this.sharedPreferences.edit();
        
        // check whether there is any cookies for this URI in the cached hashmap
        if ( this.cookieCache.containsKey(uriString) == true ) {
            List<SerializableCookie> cookieList = this.cookieCache.get(uriString);
            
            boolean existed = false;
            for(SerializableCookie cookieTmp : cookieList) {
                if(cookieTmp.getName().equals(cookie.getName())) {
                    cookieList.remove(cookieTmp);
                    existed = true;
                    break;
                }
            }
            
            if(existed != false) {
                List<String> cookieNameList = this.cookieNamesCache.get(uriString);
                cookieNameList.remove(cookie.getName());
    
                if(cookieNameList.size() == 0 && cookieList.size() == 0) {
                    // remove item
                    this.cookieNamesCache.remove(uriString);
                    this.cookieCache.remove(uriString);
                    this.uriList.remove(uriString);
    
                    String uriListEncodedString = this.generateNameString(this.uriList);
                    this.cookieURIString = uriListEncodedString;
                    
                    prefsEditor.putString(WTOPTIMIZE_COOKIE_URIS, this.cookieURIString);
                    prefsEditor.remove(uriString);
                }else {
                    prefsEditor.putString(uriString, this.generateNameString(cookieNameList));
                }
            }
        }
        
        prefsEditor.remove(WTOPTIMIZE_COOKIE_PREFIX + uriString + cookie.getName());
        prefsEditor.commit();
        
        return true;
    }

    /**
     * Deletes every cookie entry and name entry reachable through uriList, plus the URI list key,
     * then empties memory; it always returns true.
     */
    protected synchronized boolean removeAll() {
        SharedPreferences.Editor prefsEditor = this.sharedPreferences.edit();
        
        for (String uriString : this.uriList) {
            List<String> nameList = this.cookieNamesCache.get(uriString);
            
            // A URI loaded without names has no name list, so it gets a null here and is skipped.
            if (nameList != null)
            for (String name : nameList) {
                // remove item
                prefsEditor.remove(WTOPTIMIZE_COOKIE_PREFIX
                        + uriString + name);
            }
            
            // remove item
            prefsEditor.remove(uriString);
        }
        
        // remove item
        this.uriList.clear();
        this.cookieCache.clear();
        this.cookieNamesCache.clear();
        this.cookieURIString = "";
        prefsEditor.remove(WTOPTIMIZE_COOKIE_URIS);
        prefsEditor.commit();
        return true;
    }
    
    /**
     * Produces the JSON from SerializableCookie.toString, or null for a null cookie.
     */
    private String encodeCookie(SerializableCookie cookie) {
        if (cookie == null)
            return null;
        return cookie.toString();
    }
    
    /**
     * Never returns null; a JSONException is logged inside the SerializableCookie constructor
     * instead of being thrown.
     */
    private SerializableCookie decodeCookie(String cookie) {
        return new SerializableCookie(cookie);
    }

    /**
     * Example: ["a","b"] gives the Base64 of "a", then ":", then the Base64 of "b", then ":". An
     * empty list gives "", which callers treat as having no names.
     */
    private String generateNameString(List<String> nameList) {
        String nameString = "";
        
        for (String name : nameList) {
            nameString += new String(Base64.encode(name.getBytes(), Base64.DEFAULT))
                          + WTOPTIMIZE_COOKIE_SEPERATE_CHAR;
        }
        
        return nameString;
    }
    
    /**
     * Pairs an HttpCookie with expire, an absolute time in milliseconds since the epoch, which
     * HttpCookie itself does not hold. The JSON made by toString and read by the String
     * constructor is what the store persists; writeObject and readObject handle Java
     * serialization.
     */
    protected class SerializableCookie implements Serializable
    {
        /**
         * These keys name the JSON fields; renaming one stops values already stored from being
         * read back.
         */
        private final String NAME = "name";
        
        private final String VALUE = "value";
        
        private final String COMMENT = "comment";
        
        private final String COMMENT_URL = "commentURL";
        
        private final String DISCARD = "discard";
        
        private final String DOMAIN = "domain";
        
        private final String MAX_AGE = "maxAge";
        
        private final String PATH = "path";
        
        private final String PORT_LIST = "portList";
        
        private final String SECURE = "secure";
        
        private final String VERSION = "version";
        
        private final String EXPIRE = "expire";
        
        private HttpCookie realCookie;
        
        /**
         * Stays -1 until setExpire runs or a JSON load sets it; because hasExpired tests expire <=
         * now, -1 counts as expired.
         */
        private long expire;

        /**
         * Parses the JSON made by toString. Text fields may be absent, as null ones are omitted; any
         * other missing field stops parsing and leaves the rest at defaults.
         */
        protected SerializableCookie(String cookie) {
            realCookie = null;
            expire = -1;
            try {
                JSONObject json = new JSONObject(cookie);
                String name = json.optString(NAME);
                String value = json.optString(VALUE);
                
                realCookie = new HttpCookie(name, value);
                realCookie.setComment(json.optString(COMMENT, null));
                realCookie.setCommentURL(json.optString(COMMENT_URL, null));
                realCookie.setDiscard(json.getBoolean(DISCARD));
                realCookie.setDomain(json.optString(DOMAIN, null));
                realCookie.setMaxAge(json.getLong(MAX_AGE));
                realCookie.setPath(json.optString(PATH, null));
                realCookie.setPortlist(json.optString(PORT_LIST, null));
                realCookie.setSecure(json.getBoolean(SECURE));
                realCookie.setVersion(json.getInt(VERSION));
                expire = json.getLong(EXPIRE);
            } catch (JSONException ex) {
                WTCoreLog.e("SerializableCookie exception:" + ex.getMessage());
            }
        }

        protected SerializableCookie(String name, String value) {
            realCookie = null;
            expire = -1;
            realCookie = new HttpCookie(name, value);
        }

        protected SerializableCookie(HttpCookie cookie) {
            realCookie = null;
            expire = -1;
            realCookie = cookie;
        }
        
        protected HttpCookie getCookie() {
            return realCookie;
        }
        
        /**
         * Also sets maxAge to the seconds remaining, rounded down: with now 1000000 and expire
         * 1060000, maxAge becomes 60. An expire already past gives a negative maxAge.
         */
        protected void setExpire(long expire) {
            this.expire = expire;
            long temp = new java.util.Date().getTime();
            this.realCookie.setMaxAge((expire - temp)/1000);
        }
        
        protected long getExpire() {
            return this.expire;
        }
        
        /**
         * True once the current time reaches expire, which includes the default of -1.
         */
        protected boolean hasExpired(){
            long temp = new java.util.Date().getTime();
            return (this.expire <= temp);
        }

        protected String getName() {
            return this.realCookie.getName();
        }

        protected String getValue() {
            return this.realCookie.getValue();
        }

        protected void setValue(String value) {
            this.realCookie.setValue(value);
        }       

        protected String getComment() {
            return this.realCookie.getComment();
        }

        protected void setComment(String comment) {
            this.realCookie.setComment(comment);
        }

        protected String getCommentURL() {
            return this.realCookie.getCommentURL();
        }

        protected void setCommentURL(String commentURL) {
            this.realCookie.setCommentURL(commentURL);
        }

        protected boolean getDiscard() {
            return this.realCookie.getDiscard();
        }

        protected void setDiscard(boolean discard) {
            this.realCookie.setDiscard(discard);
        }

        protected String getDomain() {
            return this.realCookie.getDomain();
        }

        protected void setDomain(String domain) {
            this.realCookie.setDomain(domain);
        }

        protected String getPath() {
            return this.realCookie.getPath();
        }

        protected void setPath(String path) {
            this.realCookie.setPath(path);
        }

        protected String getPortlist() {
            return this.realCookie.getPortlist();
        }

        protected void setPortlist(String portlist) {
            this.realCookie.setPortlist(portlist);
        }

        protected boolean getSecure() {
            return this.realCookie.getSecure();
        }

        protected void setSecure(boolean secure) {
            this.realCookie.setSecure(secure);
        }

        protected int getVersion() {
            return this.realCookie.getVersion();
        }

        protected void setSecure(int Version) {
            this.realCookie.setVersion(Version);
        }

        @Override
        public String toString() {
            // Returns null if JSONObject.put rejects a value; the String constructor reads this
            // same format back.
            JSONObject json = new JSONObject();

            try {
                json.put(NAME, this.realCookie.getName());
                json.put(VALUE, this.realCookie.getValue());
                json.put(COMMENT, this.realCookie.getComment());
                json.put(COMMENT_URL, this.realCookie.getCommentURL());
                json.put(DISCARD, this.realCookie.getDiscard());
                json.put(DOMAIN, this.realCookie.getDomain());
                json.put(MAX_AGE, this.realCookie.getMaxAge());
                json.put(PATH, this.realCookie.getPath());
                json.put(PORT_LIST, this.realCookie.getPortlist());
                json.put(SECURE, this.realCookie.getSecure());
                json.put(VERSION, this.realCookie.getVersion());
                json.put(EXPIRE, this.expire);

                return json.toString();

            } catch (JSONException ex) {
                WTCoreLog.e("SerializableCookie.toString exception:" + ex.getMessage());
                return null;
            }
        }

        /**
         * The order of the fields here is the stream format, and readObject must read the same
         * sequence. A null realCookie is refused with an IOException instead of being written as
         * an empty record.
         */
        private void writeObject(ObjectOutputStream outputStream)
                throws IOException {
            if (this.realCookie != null) {
                outputStream.writeObject(this.realCookie.getName());
                outputStream.writeObject(this.realCookie.getValue());
                outputStream.writeObject(this.realCookie.getComment());
                outputStream.writeObject(this.realCookie.getCommentURL());
                outputStream.writeBoolean(this.realCookie.getDiscard());
                outputStream.writeObject(this.realCookie.getDomain());
                outputStream.writeLong(this.realCookie.getMaxAge());
                outputStream.writeObject(this.realCookie.getPath());
                outputStream.writeObject(this.realCookie.getPortlist());
                outputStream.writeBoolean(this.realCookie.getSecure());
                outputStream.writeInt(this.realCookie.getVersion());
                outputStream.writeLong(this.getExpire());
            }else {
                WTCoreLog.e("Serialize cookie exception: cookie is null");
                throw new IOException("The cookie is null!");
            }
        }

        /**
         * Must mirror writeObject exactly; reading in any other order would assign values to the
         * wrong fields or fail on a type mismatch.
         */
        private void readObject(ObjectInputStream inputStream)
                throws IOException, ClassNotFoundException {
            String name = (String) inputStream.readObject();
            String value = (String) inputStream.readObject();
            
            this.realCookie = new HttpCookie(name, value);
            this.realCookie.setComment((String) inputStream.readObject());
            this.realCookie.setCommentURL((String) inputStream.readObject());
            this.realCookie.setDiscard(inputStream.readBoolean());
            this.realCookie.setDomain((String) inputStream.readObject());
            this.realCookie.setMaxAge(inputStream.readLong());
            this.realCookie.setPath((String) inputStream.readObject());
            this.realCookie.setPortlist((String) inputStream.readObject());
            this.realCookie.setSecure(inputStream.readBoolean());
            this.realCookie.setVersion(inputStream.readInt());
            this.expire = inputStream.readLong();
        }
    }
}
