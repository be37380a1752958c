/*
 * Holds the advanced search filter as a Realm object keyed by id, and converts it to the JSON sent
 * for a search. The sex filter is stored as a comma-separated string of integers. setSexFromArr
 * builds that string from a JSON array, and getSexArr turns it back into a numeric array, which
 * toJSON embeds. Every public getter and setter goes through the realmGet$/realmSet$ pair for its
 * field.
 */
package com.ixtarel.clubfour.services.advancedsearch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_ixtarel_clubfour_services_advancedsearch_FCAdvancedSearchRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class FCAdvancedSearch extends RealmObject
        implements com_ixtarel_clubfour_services_advancedsearch_FCAdvancedSearchRealmProxyInterface {

    /**
     * Primary key, so stored records with the same id are the same filter; the constructor starts
     * it at 0.
     */
    @PrimaryKey private int     id;
    /**
     * Stored but, like id, left out of toJSON.
     */
    private Boolean search;
    private Integer sexualOrientation;
    /**
     * Holds comma-separated integers such as "1,2", and an empty string means no sex filter; every
     * part must parse as an integer for getSexArr.
     */
    private String sex;
    private Integer ageFrom;
    private Integer ageTo;
    private String idCity;
    private String cityName;
    private String countryCode;
    private Boolean hasPhoto;
    private Boolean online;
    private Integer pagination;

    /**
     * The defaults give no sex or city restriction, ages 18 to 99, photo required, online not
     * required and 20 results per page. The proxy branch runs only when Realm creates the object
     * as a proxy subclass.
     */
    public FCAdvancedSearch() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(0);
        realmSet$search(false);
        realmSet$sexualOrientation(0);
        realmSet$sex("");
        realmSet$ageFrom(18);
        realmSet$ageTo(99);
        realmSet$idCity("");
        realmSet$cityName("");
        realmSet$countryCode("");
        realmSet$hasPhoto(true);
        realmSet$online(false);
        realmSet$pagination(20);
    }

    /**
     * Builds the request body without search or id, and sends sex as numbers, so a stored "1,2"
     * becomes [1,2]; a null boxed field is written as JSON null by addProperty.
     */
    public JsonObject toJSON() {
        JsonObject json = new JsonObject();
        json.addProperty("sexualOrientation", getSexualOrientation());
        json.add("sex", getSexArr());
        json.addProperty("ageFrom", getAgeFrom());
        json.addProperty("ageTo", getAgeTo());
        json.addProperty("idCity", getIdCity());
        json.addProperty("cityName", getCityName());
        json.addProperty("countryCode", getCountryCode());
        json.addProperty("hasPhoto", getHasPhoto());
        json.addProperty("online", getOnline());
        json.addProperty("pagination", getPagination());
        return json;
    }

    /**
     * Example: ["1","2"] becomes "1,2", because each element is appended with a trailing comma and
     * the last comma is then cut. An empty array leaves sex as the empty string.
     */
    public void setSexFromArr(JsonArray sexArray) {
        setSex("");
        // Join the values into a comma-separated string
        if(sexArray.size() > 0) {
            for (JsonElement element : sexArray) {
                if (element != null && element.getAsString() != null) {
                    setSex(getSex().concat(element.getAsString() + ","));
                }
            }
            if(getSex().endsWith(",")) setSex(getSex().substring(0, (getSex().length()-1)));
        }
    }

    /**
     * Reverses setSexFromArr. An empty string yields an empty array instead of splitting into one
     * empty part. A part that is not an integer makes parseInt throw NumberFormatException.
     */
    public JsonArray getSexArr() {
        JsonArray sex = new JsonArray();
        if(!getSex().equals("")) {
            for (String filter : getSex().split(",")) {
                sex.add(new JsonPrimitive(Integer.parseInt(filter)));
            }
        }
        return sex;
    }

    /**
     * Accessors call realmGet$/realmSet$ rather than touching fields directly, so a Realm proxy
     * that overrides those methods can serve values from the database.
     */
    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public Boolean getSearch() {
        return realmGet$search();
    }

    public void setSearch(Boolean search) {
        realmSet$search(search);
    }

    public Integer getSexualOrientation() {
        return realmGet$sexualOrientation();
    }

    public void setSexualOrientation(Integer sexualOrientation) {
        realmSet$sexualOrientation(sexualOrientation);
    }

    public String getSex() {
        return realmGet$sex();
    }

    public void setSex(String sex) {
        realmSet$sex(sex);
    }

    public Integer getAgeFrom() {
        return realmGet$ageFrom();
    }

    public void setAgeFrom(Integer ageFrom) {
        realmSet$ageFrom(ageFrom);
    }

    public Integer getAgeTo() {
        return realmGet$ageTo();
    }

    public void setAgeTo(Integer ageTo) {
        realmSet$ageTo(ageTo);
    }

    public String getIdCity() {
        return realmGet$idCity();
    }

    public void setIdCity(String idCity) {
        realmSet$idCity(idCity);
    }

    public String getCityName() {
        return realmGet$cityName();
    }

    public void setCityName(String cityName) {
        realmSet$cityName(cityName);
    }

    public String getCountryCode() {
        return realmGet$countryCode();
    }

    public void setCountryCode(String countryCode) {
        realmSet$countryCode(countryCode);
    }

    public Boolean getHasPhoto() {
        return realmGet$hasPhoto();
    }

    public void setHasPhoto(Boolean hasPhoto) {
        realmSet$hasPhoto(hasPhoto);
    }

    public Boolean getOnline() {
        return realmGet$online();
    }

    public void setOnline(Boolean online) {
        realmSet$online(online);
    }

    public Integer getPagination() {
        return realmGet$pagination();
    }

    public void setPagination(Integer pagination) {
        realmSet$pagination(pagination);
    }

    /**
     * Each realmGet$/realmSet$ reads or writes only its own field, with no checks; the boxed types
     * allow null, so callers that unbox them must handle null.
     */
    @Override
    public Integer realmGet$ageFrom() {
        return ageFrom;
    }

    @Override
    public Integer realmGet$ageTo() {
        return ageTo;
    }

    @Override
    public String realmGet$cityName() {
        return cityName;
    }

    @Override
    public String realmGet$countryCode() {
        return countryCode;
    }

    @Override
    public Boolean realmGet$hasPhoto() {
        return hasPhoto;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$idCity() {
        return idCity;
    }

    @Override
    public Boolean realmGet$online() {
        return online;
    }

    @Override
    public Integer realmGet$pagination() {
        return pagination;
    }

    @Override
    public Boolean realmGet$search() {
        return search;
    }

    @Override
    public String realmGet$sex() {
        return sex;
    }

    @Override
    public Integer realmGet$sexualOrientation() {
        return sexualOrientation;
    }

    @Override
    public void realmSet$ageFrom(Integer ageFrom) {
        this.ageFrom = ageFrom;
    }

    @Override
    public void realmSet$ageTo(Integer ageTo) {
        this.ageTo = ageTo;
    }

    @Override
    public void realmSet$cityName(String cityName) {
        this.cityName = cityName;
    }

    @Override
    public void realmSet$countryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public void realmSet$hasPhoto(Boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    /**
     * id is a primitive int, so unlike the other fields it cannot be null.
     */
    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$idCity(String idCity) {
        this.idCity = idCity;
    }

    @Override
    public void realmSet$online(Boolean online) {
        this.online = online;
    }

    @Override
    public void realmSet$pagination(Integer pagination) {
        this.pagination = pagination;
    }

    @Override
    public void realmSet$search(Boolean search) {
        this.search = search;
    }

    @Override
    public void realmSet$sex(String sex) {
        this.sex = sex;
    }

    @Override
    public void realmSet$sexualOrientation(Integer sexualOrientation) {
        this.sexualOrientation = sexualOrientation;
    }
}
