// Stand-in for the medal widgets script: init() renders a medal table ("medalstable": the first
// rows countries, the chosen one marked) or one event's winners ("medalwinner") from medals.json
// beside the widgets folder.
var medalsUrl = document.currentScript.src.replace(/\/+widgets\/widgetsFramework\.js.*$/, "/medals.json");
window.deltatre = { olympics: { widgets: { init: function (options) {
  var request = new XMLHttpRequest();
  request.open("GET", medalsUrl);
  request.onload = function () {
    var medals = JSON.parse(request.responseText), data = options.data, html = "";
    if (options.widget === "medalstable") {
      medals.countries.slice(0, parseInt(data.rows, 10)).forEach(function (c) {
        html += "<tr" + (c.country === data.country ? " style='font-weight:bold'" : "") + "><td>" + c.name +
            "</td><td>" + c.gold + "</td><td>" + c.silver + "</td><td>" + c.bronze + "</td></tr>";
      });
    } else {
      medals.events.filter(function (e) { return e.discipline === data.discipline && e.event === data.event; }).forEach(function (e) {
        html += "<tr><th colspan='3'>" + e.event + "</th></tr><tr><td>" + e.gold + "</td><td>" + e.silver + "</td><td>" + e.bronze + "</td></tr>";
      });
    }
    options.targetContainer.innerHTML = "<table>" + html + "</table>";
  };
  request.send();
} } } };
