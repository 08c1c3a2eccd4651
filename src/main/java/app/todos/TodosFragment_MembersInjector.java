package app.todos;

/**
 * Sets the members of TodosFragment that the app component provides.
 */
public final class TodosFragment_MembersInjector {
  public static void injectInjectedPresenter(TodosFragment instance, app.todos.TodosPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
