// Groupie stand-in (the library is not served here): told when a child group's items change.
package com.xwray.groupie;

public interface GroupDataObserver {
    void onChanged(Group group);
}
