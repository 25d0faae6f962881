// Stand-in for the Firebase SDK's `Firebase` entry object; the database is reached through the
// `Firebase.database` extension in com.google.firebase.database.
package com.google.firebase

object Firebase
