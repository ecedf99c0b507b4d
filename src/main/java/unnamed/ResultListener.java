/*
 * Callback contract for a Request starting and for a ResultItem arriving with a list; DEFAULT
 * holds a shared instance.
 */
package unnamed;

import java.util.ArrayList;

public interface ResultListener {
  DefaultResultListener DEFAULT = new DefaultResultListener();

  void onStart(Request request);

  void onResult(ResultItem item, ArrayList list);
}
