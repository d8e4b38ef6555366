/*
 * A single Function1 whose mode chooses both how to cast the held target and how to treat the
 * argument. Mode 0 releases a semaphore permit. Mode 1 maps a path through a forwarding file
 * system. Mode 2 turns a Firestore query snapshot into group items for a fragment. Mode 3 renders
 * a collection element. Mode 4 slices a character range. Any other mode resumes a coroutine
 * continuation. The mode and the argument types must match, or the casts throw.
 */
package app.sync

import kotlinx.coroutines.sync.Semaphore
import okio.ForwardingFileSystem
import okio.Path
import app.account.MasterGroupsFragment
import app.account2.GroupItem

import android.widget.Toast

import com.google.firebase.firestore.QuerySnapshot

class GroupQueryListener(private val target: Any, private val mode: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (mode) {
            0 -> {
                // The throwable is ignored; the permit is released whether or not the work failed.
                p1 as Throwable?
                val owner = target as Semaphore
                owner.release()
                return Unit
            }
            1 -> {
                p1 as Path
                val fileSystem = target as ForwardingFileSystem
                // The function name is passed along so the forwarding file system knows which call
                // produced the path.
                return fileSystem.onPathResult(p1, "listRecursively")
            }
            2 -> {
                p1 as QuerySnapshot
                val fragment = target as MasterGroupsFragment
                // A detached fragment is skipped, since requireContext below would throw.
                if (fragment.isAdded) {
                    if (!p1.isEmpty) {
                        val list = ArrayList<GroupItem>()

                        p1.documents.forEach { document ->
                            val name = document.id
                            // Missing fields fall back to an empty string or false rather than
                            // dropping the document.
                            val pass = document.getString("pass") ?: ""
                            val isSuperAdmin = document.getBoolean("isSuperMaster") ?: false
                            val desc = document.getString("desc") ?: ""
                            list.add(
                                GroupItem(
                                    name,
                                    false,
                                    pass,
                                    isSuperAdmin,
                                    desc
                                )
                            )
                        }

                        if (list.isNotEmpty()) {
                            list.forEach { group ->
                                fragment.groupAdapter.addGroup(group)
                            }
                            // The groups are saved once, after all of them are added to the
                            // adapter, and then the empty text is refreshed.
                            MasterGroupsFragment.saveGroups(fragment)

                            fragment.updateEmptyText()

                            Toast.makeText(
                                fragment.requireContext(),
                                "${list.size} groupe(s) récupéré(s) depuis votre compte",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
                return Unit
            }
            // An element that is the collection itself prints as a placeholder instead of
            // recursing into its own toString.
            3 -> return if (p1 === target as Collection<*>) "(this Collection)" else p1.toString()
            4 -> {
                p1 as IntRange
                val str = target as CharSequence
                // Both bounds are inclusive: first = 2, last = 4 yields the characters at 2, 3 and 4.
                return str.subSequence(p1.first, p1.last + 1).toString()
            }
            else -> {
                // The throwable is ignored; the continuation always resumes successfully with
                // Unit.
                p1 as Throwable?
                @Suppress("UNCHECKED_CAST")
                return (target as kotlin.coroutines.Continuation<Unit>).resumeWith(Result.success(Unit))
            }
        }
    }
}
