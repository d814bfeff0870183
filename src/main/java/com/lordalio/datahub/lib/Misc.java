/*
 * Reflection helpers for comparing, diffing and deep-copying plain data objects, plus small
 * string, image and keyboard helpers. isEqualObjects walks public declared fields, arrays and
 * lists recursively. getObjectChanges uses it to build a new object that holds only those fields
 * of the second object that differ from the first. cloneObject copies non-final, non-null fields
 * up the class hierarchy. All three need a public no-arg constructor for the objects they build,
 * and they turn exceptions into null or false.
 */
package com.lordalio.datahub.lib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

public class Misc {

    /**
     * Only the public fields declared by element1's class are compared, not inherited ones. Fields
     * that compare equal keep whatever the no-arg constructor gave them: for {name="a", age=3}
     * against {name="b", age=3}, the result has name "b" and age at its constructor value.
     */
    public static Object getObjectChanges(Object element1, Object element2){
        try{
            Class currentElementClass = element1.getClass();
            // Arrays and lists are not diffed element by element; the second value replaces them
            // whole.
            if(currentElementClass.isArray())
                return element2;
            if(List.class.isAssignableFrom(currentElementClass))
                return element2;
            Object currentElement;
            Object otherElement;
            Object result = currentElementClass.newInstance();

            for(Field field : element1.getClass().getDeclaredFields()) {
                if(Modifier.isPublic(field.getModifiers())) {
                    currentElement = field.get(element1);
                    otherElement = field.get(element2);

                    if (!Misc.isEqualObjects(currentElement,otherElement)) {
                        if (currentElement != null && otherElement != null) {
                            Class otherElementClass = otherElement.getClass();
                            // Strings, booleans and direct Number subclasses such as Integer take
                            // the new value as it is. Other non-null pairs are diffed recursively
                            // into a nested change object.
                            if (otherElementClass.isPrimitive() || otherElementClass.equals(String.class) || otherElementClass.getSuperclass().equals(Number.class) || otherElementClass.equals(Boolean.class)) {
                                field.set(result, otherElement);
                            }else{
                                field.set(result, getObjectChanges(currentElement, otherElement));
                            }
                        } else {
                            // If either side is null, the second side's value is taken, so a field
                            // cleared to null is recorded as null.
                            field.set(result, otherElement);
                        }
                    }
                }
            }
            return result;
        }catch(Exception ex){
        }
        // Any exception inside, such as a class without an accessible no-arg constructor, ends
        // here with null.
        return null;
    }

    /**
     * A null String counts as the empty string and a null Integer counts as zero, so
     * isEqualObjects("", null) and isEqualObjects(0, null) are both true. Other pairings of null
     * with a non-null value are unequal.
     */
    public static boolean isEqualObjects(Object obj1, Object obj2)
    {
        try
        {
            if(obj1 == null && obj2 == null){
                return true;
            }
            if(obj1 instanceof String){
                return obj1.equals((obj2 == null)? "":obj2);
            }
            if(obj2 instanceof String){
                return obj2.equals((obj1 == null)? "":obj1);
            }
            if(obj1 instanceof Integer){
                return obj1.equals((obj2 == null)? Integer.valueOf(0):obj2);
            }
            if(obj2 instanceof Integer){
                return obj2.equals((obj1 == null)? Integer.valueOf(0):obj1);
            }

            if(obj1 != null && obj2 != null) {

                Class objectClass = obj1.getClass();

                // From here both sides are non-null, and the type is taken from obj1 only; simple
                // values are compared with equals.
                if (objectClass.isPrimitive() || objectClass.equals(String.class) || objectClass.getSuperclass().equals(Number.class) || objectClass.equals(Boolean.class))
                    return obj1.equals(obj2);

                // Arrays, and lists below, must match in length and then element by element,
                // recursing for each pair.
                if (objectClass.isArray()) {
                    int length1 = Array.getLength(obj1);
                    int length2 = Array.getLength(obj2);
                    if (length1 != length2) {
                        return false;
                    }
                    if (length1 == 0 && length2 == 0) {
                        return true;
                    }
                    for (int i = 0; i < length1; i++) {
                        if (!isEqualObjects(Array.get(obj1, i), Array.get(obj2, i))) {
                            return false;
                        }
                    }
                    return true;
                }

                if (List.class.isAssignableFrom(objectClass)) {
                    List<Object> list1 = (List<Object>)obj1;
                    List<Object> list2 = (List<Object>)obj2;
                    int length1 = list1.size();
                    int length2 = list2.size();
                    if (length1 != length2) {
                        return false;
                    }
                    if (length1 == 0 && length2 == 0) {
                        return true;
                    }
                    for (int i = 0; i < length1; i++) {
                        if (!isEqualObjects(list1.get(i), list2.get(i))) {
                            return false;
                        }
                    }
                    return true;
                }

                Object currentElement;
                Object otherElement;
                // Other objects compare on the public fields declared by obj1's class. Unlike the
                // top-level String rule, a null field against a non-null one is unequal here, so a
                // field holding null and one holding "" differ.
                for (Field field : objectClass.getDeclaredFields()) {
                    if(Modifier.isPublic(field.getModifiers())) {
                        currentElement = field.get(obj1);
                        otherElement = field.get(obj2);
                        if (!(currentElement == null && otherElement == null)){
                            if (currentElement == null && otherElement != null) {
                                return false;
                            }
                            if (currentElement != null && otherElement == null) {
                                return false;
                            }
                            if (!isEqualObjects(currentElement,otherElement)) {
                                return false;
                            }
                        }
                    }
                }
                return true;
            }else
                return false;

        }catch(Exception ex){
        }
        // Reached when an exception is thrown, for example when obj2's class lacks a field read
        // from obj1's class.
        return false;
    }

    public static Object cloneObject(Object original){
        try{
            Class currentElementClass = original.getClass();
            // Values with no no-arg constructor to copy through (enums, characters, strings,
            // numbers, booleans) are kept as they are, wherever they sit.
            if(original instanceof Enum || original instanceof Character || original instanceof String || Number.class.equals(currentElementClass.getSuperclass()) || original instanceof Boolean){
                return original;
            }
            // A new array of the same component type is filled element by element. Null elements
            // stay null, boxed primitives, strings and numbers are shared, and other elements are
            // cloned.
            if(currentElementClass.isArray()){
                int length = Array.getLength(original);
                Object result = Array.newInstance(currentElementClass.getComponentType(), length);
                for(int i=0; i<length; i++) {
                    Object elementToCopy = Array.get(original,i);
                    if(elementToCopy != null){
                        Class elementToCopyClass = elementToCopy.getClass();
                        if(elementToCopyClass.isPrimitive() || elementToCopyClass.equals(String.class) || Number.class.equals(elementToCopyClass.getSuperclass()) || elementToCopyClass.equals(Boolean.class)){
                            Array.set(result, i, elementToCopy);
                        }else{
                            Array.set(result, i, cloneObject(elementToCopy));
                        }
                    }
                }
                return result;
            }
            if(List.class.isAssignableFrom(currentElementClass)) {
                List<Object> list = (List<Object> ) original;
                // The copy is a new instance of the same List class, filled with cloned elements,
                // so that class needs a public no-arg constructor.
                Object result = currentElementClass.newInstance();
                for(Object elementToCopy : list) {
                    ((List<Object>)result).add(cloneObject(elementToCopy));
                }
                return result;
            }

            Object result = currentElementClass.newInstance();

            // Inherited fields are copied too, class by class up to Object.
            for(Class currentClass = original.getClass(); currentClass != null; currentClass = currentClass.getSuperclass())
            for(Field field : currentClass.getDeclaredFields()) {
                // setAccessible lets private and protected fields be read and written.
                field.setAccessible(true);

                if(field.get(original) != null) {
                    // Null fields and final fields are skipped, so they keep the value set by the
                    // new instance's constructor.
                    if(Modifier.isFinal(field.getModifiers())){
                        continue;
                    }
                    Class type = field.getType();
                    if(type.isPrimitive() || type.equals(String.class) || Number.class.equals(type.getSuperclass()) || type.equals(Boolean.class)){
                        field.set(result,field.get(original));
                    }else {
                        // A field pointing back at the original object is pointed at the copy
                        // instead, so a direct self-reference does not recurse.
                        if(field.get(original) == original){
                            field.set(result,result);
                        }else {
                            field.set(result, cloneObject(field.get(original)));
                        }
                    }
                }
            }
            return result;
        }catch(Exception ex){

        }
        // An exception here returns null for the whole clone. A nested failure only leaves that
        // field or element null, because the inner call returns null instead of throwing.
        return null;
    }

    public static Integer nullAsZeroInteger(Integer num){
        return num == null ? 0 : num;
    }

    /**
     * {"a", "b'c"} with "," and quotes on gives 'a','b"c': each single quote inside an item
     * becomes a double quote, so the wrapping quotes stay balanced.
     */
    public static String strJoin(String[] aArr, String sSep, boolean quotes) {
        StringBuilder sbStr = new StringBuilder();
        for (int i = 0, il = aArr.length; i < il; i++) {
            if (i > 0)
                sbStr.append(sSep);
            if (quotes) {
                sbStr.append("'");
                sbStr.append(aArr[i].replace("\'", "\""));
                sbStr.append("'");
            } else {
                sbStr.append(aArr[i]);
            }
        }
        return sbStr.toString();
    }

    public static String normalizeUri(String url) {
        // Only the &amp; entity is unescaped.
        return url.replaceAll("&amp;", "&");
    }

    public static String letterSpacing(String str) {
        // Every character that is not last gets two spaces after it, so "abc" becomes "a  b  c".
        return str.replaceAll(".(?!$)", "$0  ");
    }

    public static Drawable resizeImage(Resources res,Drawable image) {
        // The drawable must be a BitmapDrawable or the cast throws. The bitmap is scaled to a
        // fixed 50 by 50 pixels without filtering, whatever its aspect ratio.
        Bitmap bitmap = ((BitmapDrawable)image).getBitmap();
        int width = 50;
        int height = 50;
        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, width, height, false);
        return new BitmapDrawable(res,bitmapResized);
    }

    public static void closeKeyboard(FragmentActivity ctx,EditText mEditText){
        InputMethodManager inputManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden for the window that holds the given EditText.
        inputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    public static String nullAsEmptyString(String str) {
        return str == null ? "" : str;
    }
}
