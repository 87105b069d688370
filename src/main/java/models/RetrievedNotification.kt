package models

/** The last push that was due to be shown: its type, the announced picture ids, its message text. */
data class RetrievedNotification(val type: String, val pickIds: IntArray?, val text: String?)
