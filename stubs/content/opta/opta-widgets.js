// Stand-in for the Opta widgets script: fills each opta-widget element with a box naming its widget (the
// last part of its "widget" attribute, without extension) and listing its competition, season, match and team.
(function () {
  var labels = { competition: "Competición", season: "Temporada", match: "Partido", team: "Equipo" };
  function add(parent, tag, className, text) {
    var element = document.createElement(tag);
    element.className = className;
    element.textContent = text;
    parent.appendChild(element);
  }
  function fill() {
    Array.prototype.forEach.call(document.getElementsByTagName("opta-widget"), function (widget) {
      widget.textContent = "";
      add(widget, "div", "opta-widget-title", (widget.getAttribute("widget") || "").replace(/^.*\//, "").replace(/\.[^.]*$/, ""));
      Object.keys(labels).filter(function (key) { return widget.hasAttribute(key); }).forEach(function (key) {
        add(widget, "div", "opta-widget-label", labels[key]);
        add(widget, "div", "opta-widget-value", widget.getAttribute(key));
      });
    });
  }
  if (document.readyState === "loading") {
    document.addEventListener("DOMContentLoaded", fill);
  } else {
    fill();
  }
})();
