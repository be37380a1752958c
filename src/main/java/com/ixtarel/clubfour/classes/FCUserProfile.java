/*
 * Holds one user's profile in private fields, each with a getter and setter, and turns it into a
 * Gson JsonObject in toJson. The constructors chain downward: the four-argument one fills most
 * values with empty strings, zeros or fixed flags and calls the twelve-argument one. That one adds
 * empty sex, shard, birthday and locale and calls the full constructor. Preference lists, country
 * code, orientation and status are never constructor arguments, so they keep the defaults below
 * until a setter changes them.
 */
package com.ixtarel.clubfour.classes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixtarel.clubfour.services.payer.FCPayer;
import com.ixtarel.clubfour.utilities.FCUtilities;

import java.util.ArrayList;
import java.util.List;

public class FCUserProfile {
	private int 		userid;
	private String		username;
	private int 		age;
	private String 		sex;
	private String 		shard;
	private String 		cityName;
	private String 		cityId;
	private String 		photo;
	private boolean 	photoOnline;
	private boolean 	online;
	private boolean 	favorite;
	private int 		friend;
	private boolean 	banned;
	/**
	 * Set by the first two constructors but left out of toJson, as are photoOnline, isBlacklisted,
	 * isNew and photoLoaded.
	 */
	private int 		pagination;
	private String 		birthday;
	private String 		locale;
	private boolean 	isBlacklisted;
	/**
	 * Country code and the preference fields start non-null, so toJson can run on a profile from
	 * any constructor without setting them first; the other strings are null only if a caller
	 * passes null.
	 */
	private String 		countryCode = "";
	private List<String> sexPreferences = new ArrayList<>();
	private List<String> interests = new ArrayList<>();
	/**
	 * 0 matches none of the codes 1 to 3 offered by FCProfileInfo.getSexualOrientation, so a fresh
	 * profile carries a value outside that list.
	 */
	private int			sexualOrientation = 0;
	private String sentimentalStatus = "";
	private List<String> playLevel = new ArrayList<>();
	private boolean isNew = false;
	private boolean photoLoaded = false;

	public FCUserProfile(int userid,
	              String username,
	              int age,
	              String sex,
	              String shard,
	              String cityName,
	              String cityId,
	              String photo,
	              boolean photoOnline,
	              boolean online,
	              boolean favorite,
	              int friend,
	              boolean banned,
	              int pagination,
	              String birthday,
	              String locale){
		this.userid = userid;
		this.username = username;
		this.age = age;
		this.sex = sex;
		this.shard = shard;
		this.cityName = cityName;
		this.cityId = cityId;
		this.photo = photo;
		this.photoOnline = photoOnline;
		this.online = online;
		this.favorite = favorite;
		this.friend = friend;
		this.banned = banned;
		this.pagination = pagination;
		this.birthday = birthday;
		this.locale = locale;
	}

	public FCUserProfile(int userid,
	                     String username,
	                     int age,
	                     String cityName,
	                     String cityId,
	                     String photo,
	                     boolean photoOnline,
	                     boolean online,
	                     boolean favorite,
	                     int friend,
	                     boolean banned,
	                     int pagination){
		// Passes empty strings for sex, shard, birthday and locale; the argument order differs,
		// with sex and shard sitting between age and cityName in the full constructor.
		this(userid,username,age, "","",cityName,cityId,photo,photoOnline,online,favorite,friend,banned,pagination,"","");
	}
	
	public FCUserProfile(int userid,
						 String photo,
						 boolean online,
						 boolean isNew){
		// Only userid, photo and online come from the caller; username and city become empty, age,
		// friend and pagination 0, photoOnline is forced true, and favorite and banned false.
		this(userid,"",0, "","",photo,true,online,false,0,false,0);
		// Set after the chained call because no other constructor takes isNew.
		this.isNew = isNew;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getShard() {
		return shard;
	}

	public void setShard(String shard) {
		this.shard = shard;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public boolean isPhotoOnline() {
		return photoOnline;
	}

	public void setPhotoOnline(boolean photoOnline) {
		this.photoOnline = photoOnline;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public int getFriend() {
		return friend;
	}

	public void setFriend(int friend) {
		this.friend = friend;
	}

	public boolean isBanned() {
		return banned;
	}

	public void setBanned(boolean banned) {
		this.banned = banned;
	}

	public int getPagination() {
		return pagination;
	}

	public void setPagination(int pagination) {
		this.pagination = pagination;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public boolean isBlacklisted() {
		return isBlacklisted;
	}

	public void setBlacklisted(boolean blacklisted) {
		isBlacklisted = blacklisted;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	/**
	 * The list getters return the field itself, not a copy, so adding to the returned list changes
	 * this profile and what toJson sends; the setters likewise keep the caller's list.
	 */
	public List<String> getSexPreferences() {
		return sexPreferences;
	}

	public void setSexPreferences(List<String> sexPreferences) {
		this.sexPreferences = sexPreferences;
	}

	public List<String> getInterests() {
		return interests;
	}

	public void setInterests(List<String> interests) {
		this.interests = interests;
	}

	public int getSexualOrientation() {
		return sexualOrientation;
	}

	public void setSexualOrientation(int sexualOrientation) {
		this.sexualOrientation = sexualOrientation;
	}

	public String getSentimentalStatus() {
		return sentimentalStatus;
	}

	public void setSentimentalStatus(String sentimentalStatus) {
		this.sentimentalStatus = sentimentalStatus;
	}

	public List<String> getPlayLevel() {
		return playLevel;
	}

	public void setPlayLevel(List<String> playLevel) {
		this.playLevel = playLevel;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean aNew) {
		isNew = aNew;
	}

	public boolean isPhotoLoaded() {
		return photoLoaded;
	}

	public void setPhotoLoaded(boolean photoLoaded) {
		this.photoLoaded = photoLoaded;
	}

	public JsonObject toJson(){
		JsonObject json = new JsonObject();
		json.addProperty("username", this.username);
		// userid, age and sexualOrientation are sent as strings, for example userid 42 becomes
		// "42", while friend below stays a JSON number.
		json.addProperty("userid", this.userid + "");

		json.addProperty("age", this.age + "");
		json.addProperty("cityName", this.cityName);
		json.addProperty("cityId", this.cityId);
		json.addProperty("countryCode", this.countryCode);
		json.addProperty("photo", this.photo);

		// The online field goes out under the key isOnline.
		json.addProperty("isOnline", this.online);
		json.addProperty("favorite", this.favorite);
		json.addProperty("friend", this.friend);
		json.addProperty("banned", this.banned);

		json.add("sexPreferences", FCUtilities.listToJsonArray(this.sexPreferences));
		// Interests and play levels are stored as strings and passed through
		// FCUtilities.strArrToIntArr before listIntToJsonArray builds the array, while
		// sexPreferences goes to listToJsonArray as strings.
		json.add("interests", FCUtilities.listIntToJsonArray(
				FCUtilities.strArrToIntArr(this.interests)
		));
		json.addProperty("sexualOrientation", this.sexualOrientation + "");
		json.addProperty("sentimentalStatus", this.sentimentalStatus);
		JsonArray arPlayLevel = FCUtilities.listIntToJsonArray(
				FCUtilities.strArrToIntArr(this.getPlayLevel())
		);
		// A play level list whose first entry is 0 is sent empty.
		// For example, [0,2] becomes [], while [3] and [2,5] are kept.
		if(arPlayLevel.size() > 0 && arPlayLevel.get(0).getAsInt() == 0){
			arPlayLevel = new JsonArray();
		}
		json.add("playLevel", arPlayLevel);
		// isPayer is not a profile field: it comes from the static FCPayer.isPayer() call at the
		// moment toJson runs, not from this object.
		json.addProperty("isPayer", FCPayer.isPayer());
		// String fields are added with addProperty, which Gson writes as JSON null when the value
		// is null, for example a profile built with a null birthday.
		json.addProperty("sex", sex);
		json.addProperty("shard", shard);
		json.addProperty("birthday", birthday);
		json.addProperty("locale", locale);

		return json;
	}
}
