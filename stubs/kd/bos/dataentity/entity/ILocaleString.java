// Stand-in for the host platform: a text with one value per language.
package kd.bos.dataentity.entity;

public interface ILocaleString {

    String getLocaleValue();

    void setLocaleValue(String value);

    void setItem(String lang, String value);
}
