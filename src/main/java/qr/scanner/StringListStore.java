package qr.scanner;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

class StringListStore {
  private String prefsName;

  StringListStore(String name) {
      prefsName = name;
  }

  /**
   * Writes the list as one JSON string under the key "Arrays", so every save replaces the whole
   * stored list.
   */
  private void saveList(Context c, List<String> listOfStrings) {
      // A null name falls back to the package name, the same fallback loadList uses, so reads and
      // writes always hit the same preferences file.
      if (prefsName ==null) prefsName = c.getPackageName();

      SharedPreferences prefs = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();


      // A null list writes nothing and leaves the stored value as it was.
      if (listOfStrings!=null) {

          // We do this by creating a JSONArray, and converting it to a JSON string;
          // the JSON string is what we put in SharedPreferences.
          // The array inflation happens in loadList().
          JSONArray jsonArray = new JSONArray(listOfStrings);
          editor.putString("Arrays", jsonArray.toString());
          editor.apply();
      }
  }

  void add(Context c, String text) {
      List<String> texts = loadList(c);

      if (texts ==null) texts = new ArrayList<>();

      // Duplicates are skipped, so each text is kept once, at the position where it was first
      // added.
      if (!texts.contains(text)) texts.add(text);

      saveList(c, texts);
  }

  ArrayList<String> loadList(Context c) {
      if (prefsName ==null) prefsName = c.getPackageName();
      ArrayList<String> texts = null;

      SharedPreferences prefs = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

      try {
          if (prefs.contains("Arrays")) {
              String jsonString = prefs.getString("Arrays", null);

              if (jsonString !=null) {
                  // only a fully parsed array is taken over
                  ArrayList<String> parsed = new ArrayList<>();

                  JSONArray jsonArray = new JSONArray(jsonString);
                  int len = jsonArray.length();
                  for (int i = 0; i < len; i++) {
                      parsed.add(jsonArray.get(i).toString());
                  }
                  texts = parsed;
              }
          }
      } catch (Exception e) {
          e.printStackTrace();
      }

      // A missing key, a null value or malformed JSON all give an empty list here, so callers
      // never receive null.
      if (texts==null) texts = new ArrayList<>();

      return texts;
  }

  void removeAt(Context c, int index) {
      List<String> texts = loadList(c);

      if (texts !=null) {
          // The index must be in 0..size-1, or ArrayList.remove throws IndexOutOfBoundsException
          // and nothing is saved.
          texts.remove(index);
          saveList(c, texts);
      }
  }



}
