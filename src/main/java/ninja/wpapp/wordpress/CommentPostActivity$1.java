/*
 * Declares an empty package-private class that holds no fields or methods.
 */
package ninja.wpapp.wordpress;

class CommentPostActivity$1 {
}
