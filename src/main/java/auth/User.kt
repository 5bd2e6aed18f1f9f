/*
 * Identifies a user by uid, the key for mutations and overlays.
 */
package auth

class User(val uid: String)
